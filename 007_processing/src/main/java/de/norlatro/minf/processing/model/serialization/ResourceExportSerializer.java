/*
 * Writes a Resource tree to Jackson as a single JSON object whose fields come from child resources
 * grouped by key. A group with one child becomes a field, and a group with several becomes one
 * array. When the root element map and the terminal map are both non-empty at a call, it switches
 * to mapped-terminal mode: names are resolved from element id to terminal id to terminal name, and
 * anything without a terminal is skipped with a warning. The mode is held in a field and, once on,
 * stays on for later calls on the same instance.
 */
package de.norlatro.minf.processing.model.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.norlatro.minf.dme.model.base.Element;
import de.norlatro.minf.dme.model.base.Label;
import de.norlatro.minf.dme.model.base.Terminal;
import de.norlatro.minf.processing.model.base.Resource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceExportSerializer extends StdSerializer<Resource> {
	private static final Logger log = LoggerFactory.getLogger(ResourceExportSerializer.class);
	private static final long serialVersionUID = -2376703025566608715L;
	
	/**
	 * Holds the model element for each root resource, keyed by the resource's element id; its
	 * child elements are used to match and name nested resources.
	 */
	private Map<String, Element> rootElementMap;
	private Map<String, Terminal> idTerminalMap;
	/**
	 * Maps a resource's element id to a terminal id, which idTerminalMap then resolves to the
	 * terminal whose name becomes the JSON field name.
	 */
	private Map<String, String> nonterminalTerminalIdMap;
	private boolean mappedTerminalMode = false;
	
	public ResourceExportSerializer() {
		super(Resource.class);
	}
	
	public ResourceExportSerializer(Class<Resource> type) {
		super(type);
	}

	@Override
	public void serialize(Resource resource, JsonGenerator gen, SerializerProvider provider) throws IOException {
		if (this.rootElementMap!=null && this.idTerminalMap!=null && !this.rootElementMap.isEmpty() && !this.idTerminalMap.isEmpty()) {
			mappedTerminalMode = true;
		}
		
		gen.writeStartObject();
		if (mappedTerminalMode) {
			Element root = this.rootElementMap.get(resource.getElementId());
			this.serializeResource(resource, root, gen, false);
		} else {
			this.serializeResource(resource, null, gen, false);
		}
		gen.writeEndObject();
		
	}
	
	/**
	 * Writes "key": before the content unless the resource sits in an array or is exploded; an
	 * exploded resource's children go straight into the enclosing object. Example: key "a" with
	 * children b=1 and c=2 gives "a":{"b":1,"c":2}, and when exploded gives "b":1,"c":2. Add a
	 * non-blank value "v" and it gives "a":["v",{"b":1,"c":2}].
	 */
	private void serializeResource(Resource resource, Element element, JsonGenerator gen, boolean inArray) throws IOException {
		String key = getKey(resource, element);
		if (mappedTerminalMode && key == null) {
			log.warn("Skipped elements due to missing JSON terminal: {}", resource.getElementId());
			return;
		}
		if (resource.getChildResources()!=null && !resource.getChildResources().isEmpty()) {
			Map<String, List<Resource>> childMap = collectChildren(resource);
			
			if (!inArray && !resource.isExploded()) {
				gen.writeFieldName(key);
			}
			
			// We can only print the value if the resource (as an atomic item) is not object-exploded
			boolean mixedContent = !resource.isExploded() && resource.getValue() != null && !resource.getValue().toString().isBlank();
			
			// In mixed scenarios, value and children are written into one array
			if (mixedContent) {
				gen.writeStartArray();
				serializeValue(resource, element, gen, true);
			}
			
			// An exploded resource inside an array still needs an object of its own
			boolean childrenWritten = serializeChildren(childMap, element==null ? null : element.getAllChildElements(), resource.isExploded() && !inArray, gen);
			// A field name written above needs a value even when no child could be written
			if (!childrenWritten && !mixedContent && !inArray && !resource.isExploded()) {
				gen.writeStartObject();
				gen.writeEndObject();
			}
			
			if (mixedContent) {
				gen.writeEndArray();
			}
			return;
		}
		
		// If there are no children, we may still have a value
		if (resource.getValue() != null) {
			serializeValue(resource, element, gen, inArray);
		}
	}
	
	/**
	 * Returns whether an object of children was written, which is never the case with inObject.
	 */
	private boolean serializeChildren(Map<String, List<Resource>> childMap, List<Element> childElements, boolean inObject, JsonGenerator gen) throws IOException {
		// Without child elements in mapped mode no child can be named, so nothing is written.
		if (mappedTerminalMode && childElements==null) {
			return false;
		}
		
		boolean startObjectWritten = false;
		// Groups come from a HashMap, so the order of fields in the output need not follow the
		// child order of the resource.
		for (Map.Entry<String, List<Resource>> childEntry : childMap.entrySet()) {
			Element childElement = !mappedTerminalMode ? null : childElements.stream().filter(e -> e.getId().equals(childEntry.getKey())).findFirst().orElse(null);
			
			// The first resource of a group names the whole group, including the array written for
			// several.
			String key = getKey(childEntry.getValue().get(0), childElement);
			if (mappedTerminalMode && key == null) {
				log.warn("Skipped elements due to missing JSON terminal: {}", childEntry.getKey());
				continue;
			}
			
			// Default output
			if (!startObjectWritten && !inObject) {
				gen.writeStartObject();
				startObjectWritten = true;
			}
			
			if (childEntry.getValue().size()==1) {
				serializeResource(childEntry.getValue().get(0), childElement, gen, false);
			} else {
				serializeArray(key, childEntry.getValue(), childElement, gen);
			}
		}
		if (startObjectWritten) {
			gen.writeEndObject();
		}
		return startObjectWritten;
	}
	
	private String getKey(Resource r, Element e) {
		// Outside mapped mode, and for Label elements inside it, the resource's own key is used.
		// Other resources take their terminal's name, or null when their element id has no
		// terminal id or that id has no terminal.
		if (!(e!=null && Label.class.isAssignableFrom(e.getClass())) && mappedTerminalMode) {
			if (this.getNonterminalTerminalIdMap()!=null && this.getNonterminalTerminalIdMap().containsKey(r.getElementId())) {
				Terminal terminal = this.idTerminalMap.get(this.getNonterminalTerminalIdMap().get(r.getElementId()));
				if (terminal == null) {
					return null;
				}
				return terminal.getName();
			}
			return null;
		}
		return r.getKey();
	}
	
	private Map<String, List<Resource>> collectChildren(Resource resource) {
		// Groups by element id in mapped mode and by key otherwise, keeping child order inside
		// each group: keys a, b, a give a=[first, third] and b=[second].
		Map<String, List<Resource>> childMap = new HashMap<>();

		for (Resource childR : resource.getChildResources()) {
			String key = mappedTerminalMode ? childR.getElementId() : childR.getKey();
			if (childMap.containsKey(key)) {
				childMap.get(key).add(childR);
			} else {
				List<Resource> resources = new ArrayList<>(1);
				resources.add(childR);
				childMap.put(key, resources);
			}
		}
		return childMap;
	}
	
	private void serializeArray(String fieldName, List<Resource> resources, Element childElement, JsonGenerator gen) throws IOException {
		gen.writeFieldName(fieldName);
		gen.writeStartArray();
		for (Resource res : resources) {
			// Items are written with inArray so they carry no field names; a leaf becomes a bare
			// value, and a resource with children becomes an object of its own.
			this.serializeResource(res, childElement, gen, true);
		}
		gen.writeEndArray();
	}
	
	private void serializeValue(Resource resource, Element element, JsonGenerator gen, boolean inArray) throws IOException {
		// Boolean, Double, Float, Integer and Long become JSON booleans and numbers; any other
		// value, such as a Short, a BigDecimal or a list, is written as its text.
		if (inArray) {
			if (Boolean.class.isAssignableFrom(resource.getValue().getClass())) {
				gen.writeBoolean(Boolean.class.cast(resource.getValue()));
			} else if (Double.class.isAssignableFrom(resource.getValue().getClass())) {
				gen.writeNumber(Double.class.cast(resource.getValue()));
			} else if (Float.class.isAssignableFrom(resource.getValue().getClass())) {
				gen.writeNumber(Float.class.cast(resource.getValue()));
			} else if (Integer.class.isAssignableFrom(resource.getValue().getClass())) {
				gen.writeNumber(Integer.class.cast(resource.getValue()));
			} else if (Long.class.isAssignableFrom(resource.getValue().getClass())) {
				gen.writeNumber(Long.class.cast(resource.getValue()));
			} else {
				gen.writeString(resource.getValue().toString());
			}
		} else {
			// The name is resolved again here, so in mapped mode a value without a terminal is
			// dropped with a warning.
			String key = getKey(resource, element);
			if (mappedTerminalMode && key == null) {
				log.warn("Skipped element value due to missing JSON terminal: {}", resource.getElementId());
			} else {
				if (Boolean.class.isAssignableFrom(resource.getValue().getClass())) {
					gen.writeBooleanField(key, Boolean.class.cast(resource.getValue()));
				} else if (Double.class.isAssignableFrom(resource.getValue().getClass())) {
					gen.writeNumberField(key, Double.class.cast(resource.getValue()));
				} else if (Float.class.isAssignableFrom(resource.getValue().getClass())) {
					gen.writeNumberField(key, Float.class.cast(resource.getValue()));
				} else if (Integer.class.isAssignableFrom(resource.getValue().getClass())) {
					gen.writeNumberField(key, Integer.class.cast(resource.getValue()));
				} else if (Long.class.isAssignableFrom(resource.getValue().getClass())) {
					gen.writeNumberField(key, Long.class.cast(resource.getValue()));
				} else {
					gen.writeStringField(key, resource.getValue().toString());
				}
			}
		}
	}
	

	public Map<String, Element> getRootElementMap() {
		return rootElementMap;
	}

	public void setRootElementMap(Map<String, Element> rootElementMap) {
		this.rootElementMap = rootElementMap;
	}

	public Map<String, Terminal> getIdTerminalMap() {
		return idTerminalMap;
	}

	public void setIdTerminalMap(Map<String, Terminal> idTerminalMap) {
		this.idTerminalMap = idTerminalMap;
	}

	public Map<String, String> getNonterminalTerminalIdMap() {
		return nonterminalTerminalIdMap;
	}

	public void setNonterminalTerminalIdMap(Map<String, String> nonterminalTerminalIdMap) {
		this.nonterminalTerminalIdMap = nonterminalTerminalIdMap;
	}
}
