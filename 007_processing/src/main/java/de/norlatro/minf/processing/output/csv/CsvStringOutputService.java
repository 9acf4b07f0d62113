/*
 * Renders resources as CSV text. Each input resource, after auto-hierarchy wrappers are unwrapped,
 * becomes one row holding every value found anywhere in its tree, keyed by element id. Columns
 * come from walking element subtrees under the configured root, so getRoot must be set before
 * writeToString. Value counts gathered while flattening decide which columns appear and how many
 * numbered cells each spans. Flattening must therefore precede column collection and header
 * rendering.
 */
package de.norlatro.minf.processing.output.csv;

import com.opencsv.CSVWriter;

import de.norlatro.minf.dme.model.base.Element;
import de.norlatro.minf.dme.model.base.Terminal;
import de.norlatro.minf.dme.model.datamodel.natures.CsvDatamodelNature;
import de.norlatro.minf.processing.exception.ProcessingConfigException;
import de.norlatro.minf.processing.model.SerializableResource;
import de.norlatro.minf.processing.model.base.Resource;
import de.norlatro.minf.processing.output.BaseOutputService;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EqualsAndHashCode(callSuper=true)
@Data
public class CsvStringOutputService extends BaseOutputService<CsvDatamodelNature> {
	private static final Logger log = LoggerFactory.getLogger(CsvStringOutputService.class);

	/**
	 * When set, column names are dot-joined names along the path from the scanned group root, e.g.
	 * person.address.street.
	 */
	private boolean prefixPath = false;
	/**
	 * When set, every non-processing-root element in the scanned subtrees becomes a column, even
	 * if no row holds a value for it.
	 */
	private boolean outputAllColumns = false;
	
	/**
	 * Insertion order of this map fixes the column order for the header and the rows alike.
	 */
	private Map<String, String> elementIdColumnNameMap = new LinkedHashMap<String, String>();
	/**
	 * Largest value count per element id over all rows; both maps are cleared at each call.
	 */
	private Map<String, Integer> elementIdValueCountMap = new HashMap<String, Integer>();
	
	/**
	 * One CSV row: all values of one resource tree, grouped by element id in the order they were
	 * met.
	 */
	@Data
	class FlatResource {
		Map<String, List<Object>> elementIdValueMap = new HashMap<String, List<Object>>();
		
		/**
		 * Returns how many values this row now holds for the id; flattenResource uses this to
		 * track the per-column maximum.
		 */
		public int addValue(String elementId, Object value) {
			List<Object> values;
			
			if (elementIdValueMap.containsKey(elementId)) {
				values = elementIdValueMap.get(elementId);
				values.add(value);
				
				
			} else {
				values = new ArrayList<Object>();
				values.add(value);
				elementIdValueMap.put(elementId, values);
			}
			return values.size();
		}
				
		/**
		 * Emits cells column by column in the order of elementIdColumnNameMap. Each column takes
		 * as many cells as its largest count over all rows, padding with null. E.g. with a phone
		 * count of 3 and this row holding two phones, the third cell is null. Ids absent from the
		 * count map take one cell.
		 */
		public String[] toStringArray(Map<String, String> elementIdColumnNameMap, Map<String, Integer> elementIdValueCountMap) {
			List<String> result = new ArrayList<String>();
			for (String elementId : elementIdColumnNameMap.keySet()) {
				List<Object> values;
				if (elementIdValueMap.containsKey(elementId)) {
					values = elementIdValueMap.get(elementId);
				} else {
					values = null;
				}
				
				int count = 1;
				if (elementIdValueCountMap.containsKey(elementId)) {
					count = elementIdValueCountMap.get(elementId).intValue();
				}
				
				for (int i=0; i<count; i++) {
					if (values != null && i < values.size()) {
						result.add(values.get(i).toString());
					} else {
						result.add(null);
					}
				}
			}
			return result.toArray(new String[0]);
		}
	}
	
	
	public CsvStringOutputService() {
		super(CsvDatamodelNature.class);
	}

	@Override
	public String writeToString(Resource... resources) throws ProcessingConfigException {		
		return prepResource(resources);	
	}
	
	
	/**
	 * Depth-first over getAllChildElements; null when no element in the subtree has the id.
	 */
	private Element findRoot(String elementId, Element searchRoot) {
		if (searchRoot.getId().equals(elementId)) {
			return searchRoot;
		}
		List<Element> childElements = searchRoot.getAllChildElements();
		if (childElements != null) {
			for (Element childE : childElements) {
				Element root = findRoot(elementId, childE);
				if (root != null) {
					return childE;
				}
			}
		}
		return null;
	}
	
	private String prepResource(Resource[] resources) throws ProcessingConfigException {
		elementIdColumnNameMap.clear();
		elementIdValueCountMap.clear();
		Map<String, List<Resource>> organizedResources = organizeResources(resources);
		List<Resource> outputResources = new ArrayList<Resource>();
		
		// Maps each group's element id to the subtree scanned for columns; a null from findRoot
		// falls back to the whole root below.
		Map<String, Element> rootElementMap = new HashMap<String, Element>();
		for (Entry<String, List<Resource>> e : organizedResources.entrySet()) {
			if (e.getKey().equals(getRoot().getId())) {
				rootElementMap.put(e.getKey(), getRoot());
			} else {
				rootElementMap.put(e.getKey(), findRoot(e.getKey(), getRoot()));
			}
			outputResources.addAll(e.getValue());
		}
		
		List<FlatResource> flatResources = new ArrayList<FlatResource>();
		for (Resource r : outputResources) {
			FlatResource flatR = new FlatResource();
			flattenResource(r, flatR);
			flatResources.add(flatR);
		}
		
		// Must run after flattening: unless outputAllColumns is set, only elements holding values
		// become columns. Each group's subtree is scanned.
		for (Element groupRoot : rootElementMap.values()) {
			collectColumnsWithNames(groupRoot==null ? getRoot() : groupRoot, "");
		}
		
		StringWriter w = new StringWriter();
		try (CSVWriter writer = new CSVWriter(w)) {
			// The header uses the same map order and counts as toStringArray, which keeps header
			// and cells aligned.
			writer.writeNext(renderColumnNamesWithSize().toArray(new String[0]));
			writer.writeAll(flatResources.stream().map(f -> f.toStringArray(this.elementIdColumnNameMap, this.elementIdValueCountMap)).collect(Collectors.toList()));
			return w.toString();
		} catch (IOException e1) {
			// On a write failure the error is logged and null is returned instead of CSV text.
			log.error("Failed to write CSV", e1);
		}
		return null;
	}
	
	/**
	 * E.g. phone with count 3 yields phone_1, phone_2 and phone_3; a count of one, or no count,
	 * keeps the plain name.
	 */
	private List<String> renderColumnNamesWithSize() {
		List<String> result = new ArrayList<String>();
		
		for (Entry<String, String> e : elementIdColumnNameMap.entrySet()) {
			
			int count = 1;
			if (elementIdValueCountMap.containsKey(e.getKey())) {
				count = elementIdValueCountMap.get(e.getKey()).intValue();
			}
			if (count <= 1) {
				result.add(e.getValue());
			} else {
				for (int i=0; i<count; i++) {					
					result.add(e.getValue()+"_"+(i+1));
				}
			}
		}
		return result;
	}
	
	private void collectColumnsWithNames(Element e, String path) {
		String fieldName;
		if (this.isPrefixPath()) {
			path = (path.equals("") ? "" : path+".") + getColumnName(e);
			fieldName = path;
		} else {
			fieldName = getColumnName(e);
		}
		
		// Processing roots never become columns, but their children are still walked. A repeated
		// id keeps its first column position, since putting an existing LinkedHashMap key again
		// does not change its order.
		if (!e.isProcessingRoot() && (outputAllColumns || elementIdValueCountMap.containsKey(e.getId()))) {
			elementIdColumnNameMap.put(e.getId(), fieldName);
		}
		
		List<Element> children = e.getAllChildElements();
		if (children != null) {
			for (Element eChild : children) {
				collectColumnsWithNames(eChild, path);
			}
		}
	}
	
	private String getColumnName(Element e) {
		// Terminal names replace element names only when terminals are used and the nature has a
		// nonterminal-to-terminal map; an element without a terminal keeps its own name.
		if (this.isUseTerminals() && getNature() != null && getNature().getNonterminalTerminalIdMap() != null) {
			Terminal t = getNature().getTerminalByNonterminalId(e.getId());
			if (t == null) {
				return e.getName();
			}
			
			return t.getName();
		}
		return e.getName();
	}
	
	/**
	 * Walks the whole resource tree into one row. After each added value, the global count for its
	 * id is raised to the row's count if that is larger, so the map ends up holding the maximum
	 * over all rows.
	 */
	private void flattenResource(Resource r, FlatResource flatR) {
		if (r.getValue() != null) {
			int count = flatR.addValue(r.getElementId(), r.getValue());
			if (elementIdValueCountMap.containsKey(r.getElementId())) {
				if (elementIdValueCountMap.get(r.getElementId()).intValue() < count) {
					elementIdValueCountMap.put(r.getElementId(), count);
				}
			} else {
				elementIdValueCountMap.put(r.getElementId(), count);
			}
		}
		
		if (r.getChildResources() != null) {
			for (Resource childR : r.getChildResources()) {
				flattenResource(childR, flatR);
			}
		}
	}
	
	/**
	 * Groups resources by element id. A change of id stores the current list and fetches any list
	 * already kept for the new id, so ids A, A, B, A give A with three resources and B with one. A
	 * resource without an element id fails with ProcessingConfigException.
	 */
	private Map<String, List<Resource>> organizeResources(Resource[] resources) throws ProcessingConfigException {		
		Map<String, List<Resource>> elementIdResourceMap = new HashMap<String, List<Resource>>();
		
		String elementId = null;
		List<Resource> currentResources = null;
		for (Resource rIn : resources) {
			Resource r = findRealResource(rIn);
			
			if (r.getElementId() == null) {
				throw new ProcessingConfigException("Resources does not provide element ids or does not match the provided model definition");
			}
			if (elementId == null) {
				elementId = r.getElementId();
				currentResources = new ArrayList<Resource>();
			}
			else if (!elementId.equals(r.getElementId())) {
				elementIdResourceMap.put(elementId, currentResources);
				elementId = r.getElementId();
				currentResources = elementIdResourceMap.get(elementId);
				if (currentResources == null) {
					currentResources = new ArrayList<Resource>();
				}
			}
			
			currentResources.add(r);
		}
		elementIdResourceMap.put(elementId, currentResources);
		return elementIdResourceMap;
	}
	
	/**
	 * Descends through auto-hierarchy resources that have exactly one child and returns the first
	 * resource that is not such a wrapper.
	 */
	private Resource findRealResource(Resource r) {
		if (r == null) {
			return r;
		}
		if (!r.isAutoHierarchy() || r.getChildResources() == null || r.getChildResources().size() != 1) {
			return r;
		} else {
			return findRealResource(r.getChildResources().get(0));
		}
	}
	
	private Resource collectResourceHierarchy(Element e, Resource outputResource, List<Resource> resources, String findElementId) {
		List<Element> childElements = e.getAllChildElements();
		if (childElements != null) {
			for (Element childE : childElements) {
				if (childE.getId().equals(findElementId)) {
					if (outputResource == null) {
						outputResource = new SerializableResource(e.getId(), e.getName(), null);
					}
					outputResource.addChildResources(resources);
					return outputResource;
				} else {
					if (outputResource != null && outputResource.getChildResources() != null) {
						for (Resource childR : outputResource.getChildResources()) {
							if (childR.getElementId().equals(childE.getId())) {
								if (collectResourceHierarchy(childE, childR, resources, findElementId) != null) {
									return outputResource;
								}
							}
						}
					}						
					
					Resource subR = collectResourceHierarchy(childE, null, resources, findElementId);
					if (subR != null) {
						if (outputResource == null) {
							outputResource = new SerializableResource(e.getId(), e.getName(), null);
						}
						outputResource.addChildResource(subR);
						return outputResource;
					}
				}
			}
		} else {
			return null;
		}
		return null;
	}
}
