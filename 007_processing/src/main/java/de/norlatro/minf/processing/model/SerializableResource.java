/*
 * Implements Resource so it can be both Java-serialized and mapped to JSON: a key, an element id
 * and a value, plus an ordered child list that is created on first add. setOrAppendValue
 * accumulates values and findChildren looks children up by dot-separated key paths. Processing
 * errors are kept beside the tree, gathered recursively and left out of JSON. Equality compares
 * key, element id, values as text and children in any order, and ignores the flags and the errors.
 */
package de.norlatro.minf.processing.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import de.norlatro.minf.processing.model.base.Resource;

import java.beans.Transient;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

@JsonTypeInfo(use=JsonTypeInfo.Id.NONE, defaultImpl = SerializableResource.class)
@JsonIgnoreProperties(ignoreUnknown=true)
public class SerializableResource implements Resource, Serializable {
	private static final long serialVersionUID = 8136084635930542055L;

	private String key;
	private String elementId;
	private Object value;
	private boolean output;
	private boolean exploded;
	private List<Resource> childResources;
	private boolean autoHierarchy;
	
	public static final String SELF_KEY = "~";
	
	public boolean isEmpty() {
		return !this.hasValue() && !this.hasChildren();
	}
	
	/**
	 * A value whose text is empty counts as absent: "" gives false, while an empty list gives true
	 * because its text is "[]".
	 */
	public boolean hasValue() {
		return (this.getValue() != null && !this.getValue().toString().isEmpty());
	}
	
	public boolean hasChildren() {
		return (this.getChildResources() != null && !this.getChildResources().isEmpty());
	}
	
	/**
	 * Filled lazily by the add methods. The getter's JsonIgnore keeps it out of JSON, but
	 * java.beans.Transient only affects bean introspection, so Java serialization still writes the
	 * list.
	 */
	private List<Exception> processingErrors;
	@JsonIgnore
	@Transient
	public List<Exception> getProcessingErrors() {
		return processingErrors;
	}
	public void setProcessingErrors(List<Exception> processingErrors) {
		this.processingErrors = processingErrors;
	}
	
	public SerializableResource() {}
	public SerializableResource(String key, Object value) {
		this.key = key;
		this.value = value;
	}
	public SerializableResource(String elementId, String key, Object value) {
		this.elementId = elementId;
		this.key = key;
		this.value = value;
	}
	
	public void addProcessingError(Exception ex) {
		if (this.getProcessingErrors()==null) {this.setProcessingErrors(new ArrayList<Exception>());}
		this.getProcessingErrors().add(ex);
	}
	
	public void addProcessingErrors(List<? extends Exception> exs) {
		if (this.getProcessingErrors()==null) {this.setProcessingErrors(new ArrayList<Exception>());}
		this.getProcessingErrors().addAll(exs);
	}
	
	
	/**
	 * Walks the tree depth first, with its own errors before those of each child in list order,
	 * and always returns a new list, empty when there are none; children of other Resource types
	 * are not descended into.
	 */
	@JsonIgnore
	@Transient
	public List<Exception> getAllProcessingErrors() {
		List<Exception> result = new ArrayList<Exception>();
		if (this.getProcessingErrors()!=null) {
			result.addAll(this.getProcessingErrors());
		}
		if (this.getChildResources()!=null) {
			for (Resource childR : this.getChildResources()) {
				if (SerializableResource.class.isAssignableFrom(childR.getClass())) {
					result.addAll(((SerializableResource)childR).getAllProcessingErrors());
				}
			}			
		}
		return result;
	}
	
	public void addChildResource(Resource childResource) {
		if (this.childResources==null) {
			this.childResources = new ArrayList<Resource>(); 
		}
		this.childResources.add(childResource);
	}
	
	/**
	 * position must lie between 0 and the current size, so on a resource without children only 0
	 * is valid; anything else makes ArrayList throw IndexOutOfBoundsException.
	 */
	@Override
	public void addChildResource(int position, Resource childResource) {
		if (this.childResources==null) {this.childResources = new ArrayList<Resource>();}
		this.childResources.add(position, childResource);
	}
	
	@Override
	public void addChildResource(String key, Object value) {
		this.addChildResource(new SerializableResource(key, value));
	}
	
	@Override
	public void addChildResource(int position, String key, Object value) {
		this.addChildResource(position, new SerializableResource(key, value));
	}
	
	/**
	 * Unlike the array overload below, a null list throws NullPointerException, after the empty
	 * child list has already been created.
	 */
	@Override
	public void addChildResources(List<Resource> childResources) {
		if (this.childResources==null) { this.childResources = new ArrayList<Resource>(); }
		this.childResources.addAll(childResources);
	}
	
	@Override
	public void addChildResources(Resource[] childResources) {
		if (this.childResources==null) { this.childResources = new ArrayList<Resource>(); }
		if (childResources != null) {
			for (int i=0; i<childResources.length; i++) {
				this.childResources.add(childResources[i]);
			}
		}
	}
	
	/**
	 * A null argument is ignored. Example: "a" and then "b" give a new list ["a", "b"], and a
	 * later "c" is added to that same list. An existing Collection value is changed in place, so
	 * whoever holds it sees the addition.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setOrAppendValue(Object value) {
		if (value == null) {
			return;
		}
		if (this.getValue() == null) {
			this.setValue(value);
		} else if (this.getValue() instanceof Collection) {
			((Collection<Object>)this.getValue()).add(value);
		} else {
			Collection<Object> values = new ArrayList<Object>();
			values.add(this.getValue());
			values.add(value);
			this.setValue(values);
		}
	}
	
	/**
	 * Splits the path at its first dot, matches the first segment against each direct child's key
	 * and recurses with the rest into every match. Example: "a.b" collects every child keyed "b"
	 * under every child keyed "a". Returns null for a null path and an empty list when nothing
	 * matches.
	 */
	public List<Resource> findChildren(String path) {
		if (path==null) {
			return null;
		}
		List<Resource> results = new ArrayList<Resource>();
		String childPath = null;
		String matchPath;
		if (path.contains(".")) {
			matchPath = path.substring(0, path.indexOf("."));
			childPath = path.substring(path.indexOf(".")+1);
		} else {
			matchPath = path;
		}
		if (this.childResources != null) {
			for (Resource rChild : this.childResources) {
				if (rChild.getKey().equals(matchPath)) {
					if (matchPath.equals(path)) {
						results.add(rChild);
					} else {
						results.addAll(rChild.findChildren(childPath));
					}
				}
			}
		}
		return results;
	}
	
	/**
	 * Accepts this class and its subclasses; output, exploded, autoHierarchy and the processing
	 * errors play no part.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj==null) {
			return false;
		}
		if (!SerializableResource.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		Resource compRes = (Resource)obj;
		if (!valuesEqual(this.getKey(), compRes.getKey())) {
			return false;
		}
		if (!valuesEqual(this.getElementId(), compRes.getElementId())) {
			return false;
		}
		if (!valuesEqual(this.getValue(), compRes.getValue())) {
			return false;
		}
		// A null child list and an empty one are not equal here: both null match, while one null
		// against one empty does not.
		if (this.getChildResources()==null && compRes.getChildResources()==null) {
			return true;
		}
		if (this.getChildResources()==null || compRes.getChildResources()==null) {
			return false;
		}
		if (this.getChildResources().size() != compRes.getChildResources().size()) {
			return false;
		}
		
		boolean match;
		// Each child of the other resource can match only once
		List<Resource> unmatchedCompChildren = new ArrayList<Resource>(compRes.getChildResources());
		// Example: this [x, x] against [x, y] fails, since y does not equal x and the other side's
		// single x is used up by the first match.
		for (Resource rChild : this.getChildResources()) {
			match = false;
			for (Resource rCompChild : unmatchedCompChildren) {
				if (rChild.equals(rCompChild)) {
					unmatchedCompChildren.remove(rCompChild);
					match = true;
					break;
				}
			}
			if (!match) {
				return false;
			}
			
		}
		return true;
	}
	
	/**
	 * Built from key and element id alone, as equals compares values as text and children in any
	 * order.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(this.getKey(), this.getElementId());
	}
	
	/**
	 * Flattens both sides and compares them item by item as text, so Integer 1 equals "1", and a
	 * List equals an array whose items have the same texts in the same order.
	 */
	@SuppressWarnings("unchecked")
	private static boolean valuesEqual(Object val1, Object val2) {
		if (val1 == null && val2 == null) {
			return true;
		}
		if (val1 == null || val2 == null) {
			return false;
		}
		
		List<Object> val1Values =getAsCollection(val1);
		List<Object> val2Values =getAsCollection(val2);
		
		if (val1Values == null && val2Values == null) {
			return true;
		}
		
		if (val1Values == null || val2Values == null) {
			return false;
		}
		
		if (val1Values.size() != val2Values.size()) {
			return false;
		}
		
		for (int i=0; i<val1Values.size(); i++) {
			if (!val1Values.get(i).toString().equals(val2Values.get(i).toString())) {
				return false;
			}
		}
		
		return true;
	}
	
	//One should consider placing this in a utility class
	@SuppressWarnings("unchecked")
	private static List<Object> getAsCollection(Object val) {
		// Only Lists and arrays are unpacked, primitive arrays through reflection (int[]{1, 2}
		// becomes [1, 2]); any other value, a Set included, becomes a one-item list compared by
		// its own text.
		List<Object> valValues = null;
		if (val instanceof List<?>) {
			valValues = new ArrayList<Object>(((Collection<?>)val).size());
			for (Object o : (Collection<?>)val) {
				valValues.add(o);
			}
		} else if (val.getClass().isArray()) {
			int arraySize = Array.getLength(val);
			valValues = new ArrayList<Object>(arraySize);
			for (int i=0; i<arraySize; i++){
				valValues.add(Array.get(val, i));
			}
		} else {
			valValues = new ArrayList<Object>(1);
			valValues.add(val);
		}
		
		return valValues;
	}
	
	@Override
	public String getKey() { return key; }
	@Override
	public String getElementId() { return elementId; }
	@Override
	public Object getValue() { return value; }
	@Override
	public boolean isOutput() { return output; }
	@Override
	public boolean isExploded() { return exploded; }
	@Override
	public List<Resource> getChildResources() { return childResources; }
	@Override
	public boolean isAutoHierarchy() { return autoHierarchy; }
	@Override
	public void setKey(String key) { this.key = key; }
	@Override
	public void setElementId(String elementId) { this.elementId = elementId; }
	@Override
	public void setValue(Object value) { this.value = value; }
	@Override
	public void setOutput(boolean output) { this.output = output; }
	@Override
	public void setExploded(boolean exploded) { this.exploded = exploded; }
	@Override
	public void setChildResources(List<Resource> childResources) { this.childResources = childResources; }
	@Override
	public void setAutoHierarchy(boolean autoHierarchy) { this.autoHierarchy = autoHierarchy; }
	
	@Override
	public String toString() {
		return "SerializableResource(key=" + this.getKey() + ", elementId=" + this.getElementId() + ", value=" + this.getValue() + ", output=" + this.isOutput() + ", exploded=" + this.isExploded() + ", childResources=" + this.getChildResources() + ", autoHierarchy=" + this.isAutoHierarchy() + ", processingErrors=" + this.getProcessingErrors() + ")";
	}
}
