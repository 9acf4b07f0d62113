/*
 * Serves file commands over a working directory: queuing URL downloads to target paths, reading
 * Tika metadata from local files, and fetching URL contents as UTF-8 text with an on-disk cache.
 * Both download paths share getOldestAllowed, which turns an optional maximum age into a cutoff
 * date; a local file older than the cutoff is fetched again, and with no cutoff any existing file
 * is reused. Caller-supplied target and file paths are checked with isInsideDirectory before use,
 * and queued downloads run on a shared pool of three threads.
 */
package de.norlatro.minf.gtf.extensions.file.commands;

import de.norlatro.minf.gtf.exceptions.CommandArgumentsException;
import de.norlatro.minf.gtf.extensions.file.downloads.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.tika.exception.TikaException;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.sax.BodyContentHandler;
import org.joda.time.DateTime;
import org.joda.time.Period;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class OnlineFileCommands {
	
	
	protected static final Logger logger = LoggerFactory.getLogger(OnlineFileCommands.class);
	/**
	 * Matches strings made only of digits, so getOldestAllowed can treat them as a count of
	 * seconds rather than an ISO 8601 period.
	 */
	protected static final Pattern numberPattern = Pattern.compile("^\\d+$");

	private String baseDownloadDirectory;
	private boolean disabled;
	
	
	/**
	 * Shared by every downloadFile call on this instance; with three threads at most three
	 * downloads run at once and the rest wait in the queue.
	 */
	protected ExecutorService downloadsExecutor = Executors.newFixedThreadPool(3);

	
	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	
	public String getBaseDownloadDirectory() {
		return this.baseDownloadDirectory;
	}

	public void setBaseDownloadDirectory(String baseDownloadDirectory) {
		this.baseDownloadDirectory = baseDownloadDirectory;
	}
	
	
	/**
	 * Pairs sources with targets by iteration order, so both collections must iterate in matching
	 * order. Returns the targets at once while the downloads run in the background, so a caller
	 * cannot assume the files exist yet.
	 */
	public Object downloadFile(Collection<?> sources, Collection<?> targets, Object cacheMaxAge, String workingDirectory) throws CommandArgumentsException {
		if (sources.size() != targets.size()) {
			throw new CommandArgumentsException("downloadFile", "source and target lists not equal in size");
		}
		
		Date oldestAllowedDate = getOldestAllowed(cacheMaxAge);
		
		Iterator<?> sourceIterator = sources.iterator();
		Iterator<?> targetIterator = targets.iterator();
		
		File f = null;
		while (sourceIterator.hasNext()) {
			String downloadUrl = sourceIterator.next().toString();
			String targetPath = targetIterator.next().toString();
			
			// Pairs are handled one by one, so a target that escapes the working directory throws
			// only after earlier pairs have already been queued.
			if (!isInsideDirectory(workingDirectory, targetPath)) {
				throw new CommandArgumentsException("downloadFile", "target path must be located within the working directory");
			}
			
			try {
				f = new File(workingDirectory + File.separator + targetPath);
				// Download when the file is missing or older than the cutoff; with a cutoff of one
				// hour ago, a file written two hours ago is fetched again, while a null cutoff
				// keeps any existing file.
				if (!f.exists() || (oldestAllowedDate != null && FileUtils.isFileOlder(f, oldestAllowedDate))) {
					// Download file
				} else {
					// Skip existing file
					continue;
				}
			} catch (Exception e) {
				// If the check fails, the loop falls through and queues the download.
				logger.error("Failed to access previously donwloaded file: {}", e.getMessage());
			}
			
			FileDownloader downloader = new FileDownloader();
			downloader.setBaseDownloadDirectory(workingDirectory);
			downloader.setDownloadUrl(downloadUrl);
			downloader.setRelativeTargetPath(targetPath);
			// Overwrite is needed because a file that reaches this point may exist but be stale.
			downloader.setOverwriteExisting(true);
			
			this.downloadsExecutor.execute(downloader);
		}
		return targets;
	}
	
	/**
	 * Returns one flat list over all files in file order: with no field, entries of the form name:
	 * value for every metadata name; with a field, only that field's values.
	 */
	public Object getMetadata(Collection<?> files, Object metadataField, String workingDirectory) throws IOException, SAXException, TikaException, CommandArgumentsException {
		if (files == null) {
			throw new CommandArgumentsException("getMetadata", "files cannot be null");
		}
		
		AutoDetectParser parser = new AutoDetectParser();

		Iterator<?> filesIterator = files.iterator();
		List<String> result = new ArrayList<String>(); 
		
		while (filesIterator.hasNext()) {
			String filePath = filesIterator.next().toString();
			if (!isInsideDirectory(workingDirectory, filePath)) {
				throw new CommandArgumentsException("getMetadata", "file path must be located within the working directory");
			}
			File file = new File(workingDirectory + File.separator + filePath);
			
			BodyContentHandler handler = new BodyContentHandler();
			Metadata metadata = new Metadata();
			// The stream is closed even if Tika fails; parse errors propagate and abort the whole
			// call.
			try (FileInputStream inputstream = new FileInputStream(file)) {
				ParseContext context = new ParseContext();
				parser.parse(inputstream, handler, metadata,context);
			}

			String[] metadataNames = metadata.names();
			
			for (String name : metadataNames) {
				if (metadataField == null) {
					result.add(name + ": "+ metadata.get(name));
				} else {
					// String.equals only matches when metadataField is a String with the same
					// text, so any other object type yields no results.
					if (name.equals(metadataField)) {
						result.add(metadata.get(name));
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the text of each source in source order. Each URL is cached in the working directory
	 * under the MD2 hex digest of the URL, so repeated calls with the same URL reuse one file.
	 */
	public Object syncFileToString(Collection<?> sources, Object cacheMaxAge, String workingDirectory) throws URISyntaxException, IOException {
		Iterator<?> sourceIterator = sources.iterator();
		List<String> results = new ArrayList<String>();
		
		FileDownloader downloader = new FileDownloader();
		
		Date oldestAllowedDate = getOldestAllowed(cacheMaxAge);
		
		File f = null;
		while (sourceIterator.hasNext()) {
			String downloadUrl = sourceIterator.next().toString();
			String hash = DigestUtils.md2Hex(downloadUrl);
			
			try {
				f = new File(workingDirectory + File.separator + hash);
				// Fresh means the file exists and either no cutoff applies or it is not older than
				// the cutoff; this is the exact inverse of the download test in downloadFile.
				if (f.exists() && (oldestAllowedDate == null || !FileUtils.isFileOlder(f, oldestAllowedDate))) {
					// Read existing cached file
					String result = toText(FileUtils.readFileToByteArray(f));
					results.add(result);
					continue;
				}
			} catch (Exception e) {
				// A failed read falls through to a fresh download.
				logger.error("Failed to access or read cached file or directory: {}", e.getMessage());
			}	
			
			// Runs on the calling thread, unlike downloadFile, because the content is returned
			// directly.
			byte[] resultBytes = downloader.syncUrlDownloadToBytes(downloadUrl, "GET", null, null);
			
			try {
				// A failed write only loses the cache entry; the downloaded text is still
				// returned.
				if (f!=null)
					FileUtils.writeByteArrayToFile(f, resultBytes);
			} catch (Exception e) {
				logger.error("Failed to write cached file: {}", e.getMessage());
			}
			
			String result = toText(resultBytes);
			results.add(result);
		}
		return results;
	}
	
	/**
	 * The text of downloaded or cached content, read as UTF-8.
	 */
	protected String toText(byte[] content) throws IOException {
		return IOUtils.toString(content, "UTF-8");
	}
	
	private static boolean isInsideDirectory(String baseDirectory, String relativePath) {
		try {
			// Both paths are canonicalized so .. segments and symbolic links are resolved; base /w
			// with relative ../x resolves to /x, which does not start with /w. Path.startsWith
			// compares whole name elements, so /wx is not counted as inside /w.
			File base = new File(baseDirectory + File.separator).getCanonicalFile();
			File target = new File(baseDirectory + File.separator + relativePath).getCanonicalFile();
			return target.toPath().startsWith(base.toPath());
		} catch (IOException e) {
			// Paths that cannot be canonicalized count as outside.
			return false;
		}
	}
	
	/**
	 * Returns null, meaning no age limit, for a null, blank or unparsable value.
	 */
	private Date getOldestAllowed(Object cacheMaxAge) {
		Date oldestAllowedDate = null;
		try {
			if (cacheMaxAge != null) {
				String strCacheMaxAge = cacheMaxAge.toString().trim();
				if (!strCacheMaxAge.isEmpty()) {
					if (numberPattern.matcher(strCacheMaxAge).matches()) {
						// A digit string is seconds: 3600 gives now minus one hour. A digit string
						// too large for an int throws and is logged, leaving null.
						oldestAllowedDate = DateTime.now().minusSeconds(Integer.parseInt(strCacheMaxAge)).toDate();
					} else {
						// Anything else must be an ISO 8601 period such as P1D, giving now minus
						// one day.
						oldestAllowedDate = DateTime.now().minus(Period.parse(strCacheMaxAge)).toDate();
					}	
				}
				
			}
		} catch (Exception e) {
			logger.error("Failed to convert argument to seconds or ISO 8601 duration format string: {}", e.getMessage());
		}
		
		return oldestAllowedDate;
	}
}
