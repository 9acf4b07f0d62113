/*
 * Declares the helper contract that BaseCommands implements: reducing arguments to simple values
 * or collections, checking collection sizes, and converting objects or collections into syntax
 * trees. The dispatcher that does a conversion is found through supportsConversion together with
 * getSubordinateDispatchers, so these methods must agree on which types each dispatcher handles.
 */
package de.norlatro.minf.gtf.commands;

import de.norlatro.minf.gtf.exceptions.DataTransformationException;
import de.norlatro.minf.gtf.syntaxtree.SyntaxTreeNode;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface Commands {
	
	public Object getAsSimpleValue(Object arg, boolean skipSubordinate);
	public Object getAsSimpleValue(Object arg);
	public boolean isNullValue(Object argument);
	public Class<?> getEnclosedType(Object arg);
	public boolean isCollectionType(Object arg);
	
	public Collection<?> ensureCollection(Object arg);
	public boolean ensureCollectionSize(Object arg, int size);
	public boolean ensureCollectionSize(Object arg, int minSize, int maxSize);
	public CommandDispatcher getConversionSupportingDispatcher(Class<?> c);
	public <T> SyntaxTreeNode convert(T c) throws DataTransformationException;
	public <T> SyntaxTreeNode convert(Collection<? extends T> c) throws DataTransformationException;
	public Map<String, CommandDispatcher> getSubordinateDispatchers();
	public boolean supportsConversion(Class<?> c);
	public List<Object> flattenArgs(Object[] args);
	public <T> Collection<T> ensureCollection(Class<T> type, Object arg);
	public boolean ensureCollectionSizeAtLeast(Object arg, int minSize);	
}
