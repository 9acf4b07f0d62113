/*
 * Defines one node of a tree of keyed values tied to a model element by id, with output, exploded
 * and auto-hierarchy flags. It supports appending children or inserting them at a position,
 * finding children by dot path and accumulating values. Jackson writes the concrete class name
 * into an "@class" property and uses it when reading.
 */
package de.norlatro.minf.processing.model.base;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property="@class")
public interface Resource {
	
	public static final String SELF_KEY = "~";
	public static final String ID_KEY = "#1#";
	public static final String AUTOCREATED_KEY = "#2#";
	
	List<Resource> getChildResources();
	void setChildResources(List<Resource> childResources);
	
	String getKey();
	void setKey(String key);
	
	String getElementId();
	void setElementId(String elementId);
	
	Object getValue();
	void setValue(Object value);
	
	boolean isOutput();
	void setOutput(boolean output);
	
	boolean isExploded();
	void setExploded(boolean exploded);
	
	boolean isAutoHierarchy();
	void setAutoHierarchy(boolean autoHierarchy);
	
	/**
	 * Derived predicates are ignored, so Jackson neither writes them nor expects them as
	 * properties.
	 */
	@JsonIgnore
	boolean isEmpty();
	
	@JsonIgnore
	boolean hasValue();
	
	@JsonIgnore
	boolean hasChildren();

	void addChildResource(Resource childResource);
	void addChildResource(String key, Object value);
	
	void addChildResources(List<Resource> childResources);
	
	void addChildResource(int position, Resource childResource);
	void addChildResource(int position, String key, Object value);
	
	List<Resource> findChildren(String path);
	void addChildResources(Resource[] childResources);

	void setOrAppendValue(Object value);
}
