/*
 * Harvests an OAI-PMH repository by issuing ListRecords requests page after page, following the
 * resumption token in each response until none is left. run drives the loop: buildRequestUrl forms
 * each request, the raw response is saved as a numbered XML file in crawlDir, VTD-XML parses it,
 * getNamespaces and getOaiPmhVersion pick the protocol namespace, and processAdapterContent counts
 * records and reads the next token and the list size. The fields currentResumptionToken, processed
 * and size carry state between pages, and a listener, when set, hears of start, progress, size and
 * the end. Failed pages are retried after the politeness delay until cancellation, a fatal error,
 * the error budget or the overall timeout stops the run.
 */
package de.norlatro.minf.processing.service.online;

import com.ximpleware.AutoPilot;
import com.ximpleware.NavException;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;
import com.ximpleware.XPathEvalException;
import com.ximpleware.XPathParseException;

import de.norlatro.minf.core.util.Stopwatch;
import de.norlatro.minf.processing.crawling.HttpAdapter;
import de.norlatro.minf.processing.exception.ResourceProcessingException;
import de.norlatro.minf.processing.model.ContextAwareAutoPilot;
import de.norlatro.minf.processing.service.base.BaseProcessingService;
import de.norlatro.minf.processing.service.base.ProcessingService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.XMLConstants;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;

/**
 * Prototype scope gives each harvest its own instance, which matters because the counters and
 * parser fields below are instance state.
 */
@Scope("prototype")
public class OaiPmhHarvestingService extends BaseProcessingService implements ProcessingService, Runnable {
	
	protected static final Logger logger = LoggerFactory.getLogger(OaiPmhHarvestingService.class);
	public static final String OAI_PMH_ENVELOPE_RESOURCE = "OAIPMH_ENVELOPE";
	
	public static final String SCHEMA_NS_V2_0 =						"http://www.openarchives.org/OAI/2.0/";
	public static final String SCHEMA_NS_V1_1_GET_RECORD = 			"http://www.openarchives.org/OAI/1.1/OAI_GetRecord";
	public static final String SCHEMA_NS_V1_1_IDENTIFY = 			"http://www.openarchives.org/OAI/1.1/OAI_Identify";
	public static final String SCHEMA_NS_V1_1_LIST_IDENTIFIERS = 	"http://www.openarchives.org/OAI/1.1/OAI_ListIdentifiers";
	public static final String SCHEMA_NS_V1_1_LIST_METADATA_FORMATS="http://www.openarchives.org/OAI/1.1/OAI_ListMetadataFormats";
	public static final String SCHEMA_NS_V1_1_LIST_RECORDS = 		"http://www.openarchives.org/OAI/1.1/OAI_ListRecords";
	public static final String SCHEMA_NS_V1_1_LIST_SETS = 			"http://www.openarchives.org/OAI/1.1/OAI_ListSets";
	
	/**
	 * Compiled anew for every page in compileAutoPilots, since each AutoPilot is bound to the
	 * VTDNav of one parsed response.
	 */
	private ContextAwareAutoPilot apExprListRecords;
	private ContextAwareAutoPilot apExprResToken;
	private ContextAwareAutoPilot apExprRecord;
	private ContextAwareAutoPilot apExprListSize;
	
	private VTDGen vg;
	private VTDNav vn;
	
	/**
	 * Minimum length of one request cycle, in milliseconds as logged in run; whatever remains
	 * after fetching and processing is slept away.
	 */
	private int politenessTimespan;
	/**
	 * Total run limit; 4320 minutes is three days, and zero or less turns the limit off. run
	 * multiplies it by 60*1000 in int arithmetic, which stays exact up to 35791 minutes.
	 */
	private int overallTimeoutMinutes = 4320;
	/**
	 * Errors tolerated over a whole run; -1, like any value of zero or less, means no limit.
	 */
	private int maxErrors = -1;
	
	private String crawlDir;
	private String url;
	private String set;
	private String dateTimePattern;
	private String prefix;
	
	/**
	 * Token for the next page; a null or empty value after a page means the list is complete and
	 * run stops.
	 */
	private String currentResumptionToken;
	/**
	 * size holds completeListSize once a response reports it; processed is a running record count
	 * over all pages. run resets neither, so both carry over if run is called again on the same
	 * instance.
	 */
	private long size = 0l;
	private long processed = 0l;
	
	
	public int getPolitenessTimespan() {
		return politenessTimespan;
	}
	public void setPolitenessTimespan(int politenessTimespan) {
		this.politenessTimespan = politenessTimespan;
	}
	public int getOverallTimeoutMinutes() {
		return overallTimeoutMinutes;
	}
	public void setOverallTimeoutMinutes(int overallTimeoutMinutes) {
		this.overallTimeoutMinutes = overallTimeoutMinutes;
	}
	public int getMaxErrors() {
		return maxErrors;
	}
	public void setMaxErrors(int maxErrors) {
		this.maxErrors = maxErrors;
	}
	public String getCrawlDir() {
		return crawlDir;
	}
	public void setCrawlDir(String crawlDir) {
		this.crawlDir = crawlDir;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getSet() {
		return set;
	}
	public void setSet(String set) {
		this.set = set;
	}
	public String getPrefix() {
		return prefix;
	}
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	

	
	
	@Override
	public void run() {		
		if (getListener()!=null) {
			this.getListener().start(getUuid());
		}
		
		Stopwatch swTimeout = new Stopwatch();
		Stopwatch swPoliteness = new Stopwatch();
		String requestUrl = "";
		// loop numbers both the page and its saved file and advances only after a page succeeds,
		// so a retried page overwrites the same file.
		int loop = 1;
		int errors = 0;
		int succeeding = 0;
		
		swTimeout.start();
		// Starting without a token makes the first request carry set and metadataPrefix instead.
		this.currentResumptionToken = null;
		while (true) {
			swPoliteness.start();
			logger.info(String.format("Crawling from url [%s]; index [%s]; resumption token [%s]", this.url, loop-1, this.currentResumptionToken));
			try {
				// Thrown inside the try so the catch block below handles cancellation in one
				// place.
				if (isCancellationRequested()) {
					throw new ResourceProcessingException("Service cancellation has been requested");
				}
				// Example: crawlDir harvest and loop 12 give harvest/00000012.xml, with the
				// platform separator.
				String saveFilePath = String.format("%s%08d.xml", this.crawlDir+File.separator, loop);
				requestUrl = buildRequestUrl(this.currentResumptionToken, null, null, this.set, getPrefix());
				HttpAdapter ad = new HttpAdapter(requestUrl);
				byte[] content = ad.GetResponse();
				logger.debug(String.format("Request to url [%s] returned %s bytes", requestUrl, content.length));
				writeToFile(content, saveFilePath);
				
				vg = new VTDGen();
				vg.setDoc(content);
				// true turns on namespace awareness, which the pmh-prefixed XPaths rely on.
				vg.parse(true);
				vn = vg.getNav();
				
				// Collect namespaces starting from the document root
				Map<String,String> namespaces = getNamespaces(vn, ".");
				// The predefined xml namespace joins the pf-prefixed namespaces found in the
				// document.
				namespaces.put(XMLConstants.XML_NS_URI, XMLConstants.XML_NS_PREFIX);
				
				processAdapterContent(vn, namespaces);
				
				// Honor the politeness timespan between requests
				long sleepTs = this.politenessTimespan-swPoliteness.getElapsedTime();
				if (sleepTs > 0) {
					if (logger.isDebugEnabled()) {
						logger.debug(String.format("Crawl sleeping %sms due to politeness setting (%sms) [%s] ", sleepTs, getPolitenessTimespan(), requestUrl));
					}
					Thread.sleep(sleepTs);
		    	}
				
				// Watch for overall timeout
				if (this.overallTimeoutMinutes > 0 && swTimeout.getElapsedTime() > (this.overallTimeoutMinutes*60*1000)) {  
					// Thrown as fatal so the catch block ends the run through its fatal branch
					// instead of retrying.
					throw new OaiPmhHarvestingException(String.format("Crawl exceeded the maximum allowed duration of %s minutes", this.overallTimeoutMinutes), true);
				}
				if (this.getListener()!=null) {
					++succeeding;
					// Progress is reported as the cumulative record count, not as this page's
					// count.
					this.getListener().processed(getUuid(), this.processed);
				}
				++loop;
			} catch (Exception e) {
				
				logger.error(String.format("Could not get or process response of %s", requestUrl), e);
				++errors;
				// Cancellation is checked first, then fatal errors, then the error budget, then the
				// overall timeout. Errors add up over the whole run. With maxErrors 3, the fourth
				// error stops the crawl; zero or less allows any number.
				if (isCancellationRequested()) {
					logger.error("Service cancellation has been requested. Cancelling crawl.");
					if (this.getListener()!=null) {
						this.getListener().error(this.getUuid());
					}
					return;
				} else if (e instanceof OaiPmhHarvestingException && ((OaiPmhHarvestingException)e).isFatal()) {
					logger.error("A fatal harvesting error occurred. Cancelling crawl.");
					if (this.getListener()!=null) {
						this.getListener().error(this.getUuid());
					}
					return;
				} else if (this.maxErrors>0 && errors>this.maxErrors) {
					logger.error(String.format("Error count exceeded configured value for maximum acceptable errors (%s)", this.maxErrors));
					if (this.getListener()!=null) {
						this.getListener().error(this.getUuid());
					}
					return;
				} else if (this.overallTimeoutMinutes > 0 && swTimeout.getElapsedTime() > (this.overallTimeoutMinutes*60*1000)) {
					logger.error(String.format("Crawl exceeded the maximum allowed duration of %s minutes", this.overallTimeoutMinutes));
					if (this.getListener()!=null) {
						this.getListener().error(this.getUuid());
					}
					return;
				}
				// A failed request is repeated only after the politeness timespan, too
				long sleepTs = this.politenessTimespan-swPoliteness.getElapsedTime();
				if (sleepTs > 0) {
					try {
						Thread.sleep(sleepTs);
					} catch (InterruptedException ie) {
						Thread.currentThread().interrupt();
					}
				}
			} finally {
				// Stopping and resetting here lets the next cycle measure from its own start.
				swPoliteness.stop().reset();
			}
			// After a failed page the token is unchanged, so the same page is requested again; if
			// the very first request fails, the token is still null and the loop ends after that
			// single attempt.
			if (this.currentResumptionToken==null || this.currentResumptionToken.isEmpty()) {
				break;
			}
		}
		// The listener hears of the end once, so each branch that tells it returns.
		if (succeeding==0 && errors>0) {
			logger.error(String.format("Completed crawl from url [%s] with errors; no files processed", this.url, loop-1));
			if (this.getListener()!=null) {
				this.getListener().error(this.getUuid());
				return;
			}
		} else if (succeeding==0 && errors==0) {
			logger.info(String.format("Completed crawl from url [%s]; no files processed", this.url, loop-1));
			if (this.getListener()!=null) {
				this.getListener().finished(this.getUuid());
				return;
			}
		}
		logger.info(String.format("Completed crawl from url [%s]; %s file(s) written", this.url, loop-1));
		
		if (this.getListener()!=null) {
			this.getListener().finished(this.getUuid());
		}
	}
	
	/**
	 * Works on one parsed page. The detected protocol namespace is bound to the prefix pmh, the
	 * only prefix the compiled XPaths use. A response without a ListRecords element, such as one
	 * carrying only an error element, is fatal. Otherwise each record adds one to processed, the
	 * resumption token replaces currentResumptionToken, and completeListSize is read while size is
	 * still 0. Other exceptions are logged and wrapped in OaiPmhHarvestingException.
	 */
	protected void processAdapterContent(VTDNav vn, Map<String,String> namespaces) throws OaiPmhHarvestingException {
		Map<String,String> envelopeNs = new HashMap<String,String>();
		envelopeNs.put(getOaiPmhVersion(namespaces), "pmh");
		try {
			compileAutoPilots(vn, envelopeNs);
			// The evaluations below move the cursor; the nav is replaced on the next page, so a
			// pop skipped on error leaves nothing behind.
			vn.push();
					
			int node = apExprListRecords.eval();
			if (node<0) {
				throw new OaiPmhHarvestingException("Invalid response to OAI-PMH ListRecords command", true);
			}

			// Example: three pages of 100 records leave processed at 100, 200 and 300 after each
			// page.
			while ((apExprRecord.eval())!=-1) {
				++this.processed;
			}
			
			this.currentResumptionToken = this.evalToString(vn, this.apExprResToken);
			// A missing or non-numeric attribute makes parseLong throw; the catch leaves size at
			// 0, so the next page tries again.
			if (this.size==0) {
				try {
					this.size = Long.parseLong(this.evalToString(vn, this.apExprListSize));
					if (this.size>0 && this.getListener()!=null) {
						this.getListener().updateSize(this.getUuid(), this.size);
					}
				} catch (Exception e) {
					// Nothing to do here...
				}
			}
			
			vn.pop();
		} catch (Exception e) {
			logger.error("An exception occurred when harvesting OAI-PMH data", e);
			if (e instanceof OaiPmhHarvestingException) {
				throw (OaiPmhHarvestingException)e;
			} else {
				throw new OaiPmhHarvestingException(e);
			}
		}
	}

	
	/**
	 * An existing file of the same name is deleted first; failures are only logged, so the harvest
	 * goes on even when a page could not be saved.
	 */
	private void writeToFile(byte[] bytes, String path) {
		try {
			File f = new File(path);
			if (f.exists()) {
				f.delete();
			}
			FileUtils.writeByteArrayToFile(new File(path), bytes);
		} catch (Exception e) {
			logger.error("Failed to write XML content to file", e);
		}	
	}
	
	

	/**
	 * Builds URL to be called
	 * @param resumptionToken
	 * @param from
	 * @param until
	 * @param set
	 * @param metadataFormat
	 * @return harvest endpoint
	 * @throws UnsupportedEncodingException
	 * @throws OaiPmhHarvestingException
	 */
	private String buildRequestUrl(
			String resumptionToken, DateTime from, DateTime until, String set, String metadataFormat) throws UnsupportedEncodingException, OaiPmhHarvestingException {
		StringBuffer requestUrl = new StringBuffer(this.url);
		requestUrl.append("?verb=ListRecords");
		// A resumption token is sent alone with the verb, as OAI-PMH allows no other arguments
		// beside it; it is URL-encoded in UTF-8, while set and metadataPrefix below are appended
		// as given.
		if (resumptionToken!=null && !resumptionToken.isEmpty()) {
			requestUrl.append("&resumptionToken=").append(URLEncoder.encode(resumptionToken, "UTF-8"));
			return requestUrl.toString();

		}
		if (from!=null) {
			requestUrl.append("&from=").append(convertDateToUtcString(from));
		}
		if (until != null) {
			requestUrl.append("&until=").append(convertDateToUtcString(until));
		}
		if (set!=null && !set.isEmpty()) {
			requestUrl.append("&set=").append(set);
		}
		// Example: set s and prefix oai_dc give the base url followed by
		// ?verb=ListRecords&set=s&metadataPrefix=oai_dc. A blank prefix is fatal, so run stops on
		// the first request.
		if (metadataFormat!=null && !metadataFormat.trim().isEmpty()) {
			requestUrl.append("&metadataPrefix=").append(metadataFormat);
		} else {
			throw new OaiPmhHarvestingException("No metadataPrefix specified. Cannot build url for OAI-PMH request", true);
		}
		return requestUrl.toString();
	}
	
	
	/**
	 * Evaluates ap once from the current cursor and returns the text it reaches, or null when
	 * nothing is found.
	 */
	protected String evalToString(VTDNav vn, ContextAwareAutoPilot ap) throws NavException, XPathEvalException {
		int textNode = ap.eval();
		// The value token of an attribute directly follows its name token; an attribute that is not
		// found stays -1. For an element, the text of the node under the cursor is used.
		if (ap.isAttribute()) {
			textNode = textNode<0 ? textNode : textNode+1;
		} else {
			textNode = vn.getText();
		}
		if (textNode<0) {
			return null;
		} else {
			return vn.toString(textNode);
		}
	}
	

	/**
	 * The keys come from a TreeMap, so they are checked in sorted order and the first known
	 * protocol URI wins; as the 1.1 URIs sort before the 2.0 one, a document declaring both yields
	 * a 1.1 namespace. If none matches, 2.0 is assumed.
	 */
	private String getOaiPmhVersion(Map<String, String> namespaces) {
		for (String ns : namespaces.keySet()) {
			if (ns.equals(SCHEMA_NS_V2_0)) {
				return SCHEMA_NS_V2_0;
			} else if (ns.equals(SCHEMA_NS_V1_1_GET_RECORD)) {
				return SCHEMA_NS_V1_1_GET_RECORD;
			} else if (ns.equals(SCHEMA_NS_V1_1_IDENTIFY)) {
				return SCHEMA_NS_V1_1_IDENTIFY;
			} else if (ns.equals(SCHEMA_NS_V1_1_LIST_IDENTIFIERS)) {
				return SCHEMA_NS_V1_1_LIST_IDENTIFIERS;
			} else if (ns.equals(SCHEMA_NS_V1_1_LIST_METADATA_FORMATS)) {
				return SCHEMA_NS_V1_1_LIST_METADATA_FORMATS;
			} else if (ns.equals(SCHEMA_NS_V1_1_LIST_RECORDS)) {
				return SCHEMA_NS_V1_1_LIST_RECORDS;
			} else if (ns.equals(SCHEMA_NS_V1_1_LIST_SETS)) {
				return SCHEMA_NS_V1_1_LIST_SETS;
			}
		}
		logger.warn(String.format("Could not identify correct OAI-PMH namespace; using default: [%s]", SCHEMA_NS_V2_0));
		return SCHEMA_NS_V2_0;
	}
	
	
	/**
	 * Formats with the Joda pattern in dateTimePattern; a null date gives null, and a null or
	 * malformed pattern makes forPattern throw IllegalArgumentException.
	 */
	protected String convertDateToUtcString(DateTime date) throws IllegalArgumentException {
		if (date==null) {
			return null;
		}
		return DateTimeFormat.forPattern(dateTimePattern).print(date);
	}
	
	
	private void compileAutoPilots(VTDNav vn, Map<String,String> namespaces) throws XPathParseException {
		// Only this path is absolute; the other three are relative, so what they match depends on
		// where the cursor stands when processAdapterContent evaluates them in turn.
		this.apExprListRecords = createAutoPilot(vn, namespaces, false, "//pmh:ListRecords");
	
		this.apExprRecord = createAutoPilot(vn, namespaces, false, "pmh:record");
		this.apExprResToken = createAutoPilot(vn, namespaces, false, "pmh:resumptionToken");
		this.apExprListSize = createAutoPilot(vn, namespaces, true, "@completeListSize");
	}
		
	protected ContextAwareAutoPilot createAutoPilot(VTDNav vn, Map<String,String> namespaces, boolean isAttribute, String elementPath) throws XPathParseException {
		AutoPilot ap = new AutoPilot(vn);
		// namespaces maps URI to prefix, so each entry declares its value as the prefix for its
		// key. A path that fails to compile is logged and yields null instead of an exception.
		for (String key : namespaces.keySet()) {
			ap.declareXPathNameSpace(namespaces.get(key), key);
		}
		try {
			ap.selectXPath(elementPath);
		} catch (Exception e) {
			logger.error("Failed to select XPath", e);
			return null;
		}
		return new ContextAwareAutoPilot(ap, elementPath, isAttribute);
	}
	
	
	/**
	 * Determine all namespaces declared in the tokens following the element selected by xPath
	 * @param vn
	 * @param xPath
	 * @return map with unique namespaces and corresponding prefix
	 * @throws XPathParseException
	 * @throws XPathEvalException
	 * @throws NavException
	 */
	protected Map<String, String> getNamespaces(VTDNav vn, String xPath) throws XPathParseException, XPathEvalException, NavException {
		// push and the matching pop leave the caller's cursor where it was.
		vn.push();
		
		Map<String, String> namespaces = new TreeMap<String, String>();
		AutoPilot apNs = new AutoPilot(vn);
		apNs.selectXPath(xPath);
		
		apNs.evalXPath();
		// Scans raw tokens from the one after the selected node to the end of the document, so
		// declarations on any later element count too.
		int index = vn.getCurrentIndex()+1;
		
		int total = vn.getTokenCount();
		int ct = 0;
		while (index<total) {
			int type = vn.getTokenType(index);
			// Attribute names are skipped two tokens at a time, name and value; at a namespace
			// declaration the following token holds its URI.
			while (type == VTDNav.TOKEN_ATTR_NAME) {
				index += 2;
				type = vn.getTokenType(index);
			}
			
			if (type == VTDNav.TOKEN_ATTR_NS) {
				String namespace = vn.toString(index+1);
				if (namespaces.containsKey(namespace)) {
					index++;
					continue;
				} else {
					// New URIs get pf0, pf1 and so on in order of discovery, and repeats are
					// skipped. Example: a root declaring the 2.0 namespace as default plus an xsi
					// namespace yields pf0 and pf1 for them.
					String prefix = "pf"+ct++;
					namespaces.put(namespace, prefix);
				}
			}
			index++;
		}
		
		vn.pop();

		if (logger.isDebugEnabled()) {
			if (namespaces.keySet().size() > 0) {
				logger.debug(String.format("Identified content namespaces [%s]", namespaces.keySet()));
			} else {
				logger.debug("No content namespaces identified");
			}
		}
		return namespaces;
	}
	
}
