/*
 * Default helpers for command implementations. They reduce syntax tree nodes to text, turn null,
 * single values, arrays and collections into uniform collections, and check their sizes. They also
 * turn objects into syntax trees. Most helpers route through ensureCollection, and conversion
 * stays off until a subclass overrides supportsConversion, convert(T) and
 * getSubordinateDispatchers.
 */
package de.norlatro.minf.gtf.commands;

import de.norlatro.minf.gtf.exceptions.DataTransformationException;
import de.norlatro.minf.gtf.syntaxtree.NonterminalSyntaxTreeNode;
import de.norlatro.minf.gtf.syntaxtree.SyntaxTreeNode;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseCommands implements Commands {
	/**
	 * Holds the boxed wrapper classes plus String and BigDecimal, so primitive class objects such
	 * as int.class are not members.
	 */
	public static final Set<Class<?>> SIMPLE_TYPES = getSimpleTypes();

	@Override
	public Object getAsSimpleValue(Object arg, boolean skipSubordinate) {
		if (arg==null)  {
			return null;
		}		
		else if (arg.toString().equals("null")) {
			return null;
		}		
		else if (arg instanceof NonterminalSyntaxTreeNode) {
			return ((NonterminalSyntaxTreeNode)arg).getText(skipSubordinate);
		} else if (arg instanceof SyntaxTreeNode) {
			return ((SyntaxTreeNode)arg).getText();
		} else if (isCollectionType(arg)) {
			List<Object> result = new ArrayList<>();
			for (Object o : ensureCollection(arg)) {
				result.add(getAsSimpleValue(o, skipSubordinate));
			}
			return result;
		}
		return arg;
	}
	
	@Override
	public Object getAsSimpleValue(Object arg) {
		return getAsSimpleValue(arg, true);
	}
	
	@Override
	public boolean isNullValue(Object arg) {
		if (arg==null) {
			return true;
		} else {
			String strArg = arg.toString();
			// Unlike getAsSimpleValue, empty text and any casing, such as "NULL", count as null
			// here.
			if (strArg.isEmpty() || strArg.equalsIgnoreCase("null")) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	@Override
	public Class<?> getEnclosedType(Object arg) {
		if (arg==null) {
			return null;
		} else if (isCollectionType(arg)) {
			Collection<?> c = ensureCollection(arg);
			if (!c.isEmpty()) {
				// Only the first element decides the reported type, even for mixed collections; a null
				// first element has no type.
				Object first = c.iterator().next();
				return first == null ? null : first.getClass();
			} else {
				return null;
			}
		} else {
			return arg.getClass();
		}
	}
	
	@Override
	public boolean isCollectionType(Object arg) {
		if (arg instanceof Collection)  {
			return true;
		} else {
			if (arg.getClass().isArray()) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Always builds a new list, even from a collection; type.cast lets null elements through but
	 * throws ClassCastException for an element of another type.
	 */
	@Override
	public <T> Collection<T> ensureCollection(Class<T> type, Object arg) {
		if (arg==null)  {
			return null;
		}
		
		if (arg instanceof Collection) {
			Collection<T> tmpElements = new ArrayList<>();
			for (Object a : (Collection<?>)arg) {
				tmpElements.add(type.cast(a));
			}
			return tmpElements;
		} else if (arg.getClass().isArray()) {			
			int arraySize = Array.getLength(arg);
			Collection<T> tmpElements = new ArrayList<>(arraySize);
			for (int i=0; i<arraySize; i++) {
				tmpElements.add(type.cast(Array.get(arg, i)));
			}
			return tmpElements;
		} else {
			Collection<T> tmpElements = new ArrayList<>();
			tmpElements.add(type.cast(arg));
			return tmpElements;
		}
	}
	
	/**
	 * A collection comes back as the same instance, not a copy. Arrays are copied with Array.get,
	 * which boxes primitive elements, and any other value becomes a one-element list.
	 */
	@Override
	public  Collection<?> ensureCollection(Object arg) {
		if (arg==null)  {
			return null;
		}
		if (arg instanceof Collection) {
			return (Collection<?>)arg;
		} else if (arg.getClass().isArray()) {
			int arraySize = Array.getLength(arg);
			Collection<Object> tmpElements = new ArrayList<>(arraySize);
			for (int i=0; i<arraySize; i++) {
				tmpElements.add(Array.get(arg, i));
			}
			return tmpElements;
		} else {
			Collection<Object> tmpElements = new ArrayList<>();
			tmpElements.add(arg);
			return tmpElements;
		}
	}
	
	/**
	 * Flattens one level only: args {1, [2, 3], null} give [1, 2, 3], while a list inside a list
	 * stays one element.
	 */
	@Override
	public List<Object> flattenArgs(Object[] args) {
		List<Object> c = new ArrayList<>();
		if (args!=null && args.length>0) {
			for(Object arg : args) {
				Collection<?> cArg = ensureCollection(arg);
				if (cArg != null) {
					c.addAll(cArg);
				}
			}
		}
		return c;
	}
	
	/**
	 * Null counts as size zero and a plain value as size one, so ensureCollectionSize("x", 1) is
	 * true.
	 */
	@Override
	public boolean ensureCollectionSize(Object arg, int size) {
		if (arg==null)  {
			return size==0;
		}			
		
		Collection<?> collection = ensureCollection(arg);
		return collection.size() == size;
	}
	
	/**
	 * Both bounds are inclusive; null passes only when minSize is zero.
	 */
	@Override
	public boolean ensureCollectionSize(Object arg, int minSize, int maxSize) {
		if (arg==null)  {
			if (minSize==0) return true;
			else return false;
		}			
		
		Collection<?> collection = ensureCollection(arg);
		return collection.size() >= minSize && collection.size() <= maxSize;
	}
	
	@Override
	public boolean ensureCollectionSizeAtLeast(Object arg, int minSize) {
		if (arg==null)  {
			if (minSize==0) return true;
			else return false;
		}			
		
		Collection<?> collection = ensureCollection(arg);
		return collection.size() >= minSize;
	}
	
	@Override
	public Map<String, CommandDispatcher> getSubordinateDispatchers() {
		return null;
	}
	
	@Override
	public boolean supportsConversion(Class<?> c) {
		return false;
	}
	
	@Override
	public <T> SyntaxTreeNode convert(T c) throws DataTransformationException {
		throw new DataTransformationException(String.format("Type conversion for [%s] not supported by this Command Dispatcher", (c==null ? "null" : c.getClass().getName())));
	}
	
	/**
	 * Searches depth-first: this dispatcher, then each subordinate in the map's value order,
	 * returning the first match or null. The cast needs the subclass to also be a
	 * CommandDispatcher.
	 */
	@Override
	public final CommandDispatcher getConversionSupportingDispatcher(Class<?> c) {
		if (supportsConversion(c)) {
			return (CommandDispatcher)this;
		} else {
			Map<String, CommandDispatcher> subordinateDispatchers = getSubordinateDispatchers();
			if (subordinateDispatchers!=null && subordinateDispatchers.size()>0) {
				for (CommandDispatcher d : subordinateDispatchers.values()) {
					CommandDispatcher supportingDispatcher = d.getConversionSupportingDispatcher(c);
					if (supportingDispatcher!=null) {
						return supportingDispatcher;
					}
				}
			}			
			return null;
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public final <T> SyntaxTreeNode convert(Collection<? extends T> c) throws DataTransformationException {		
		// Null elements are skipped and the rest go through convert(T), which throws in this
		// class, so any non-null element fails unless a subclass overrides it.
		NonterminalSyntaxTreeNode n = new NonterminalSyntaxTreeNode("ROOT", null);
		if (c != null && !c.isEmpty()) {
			for (Iterator<? extends T> it = c.iterator(); it.hasNext();) {
				T t = it.next();
				if (t!=null) {
					SyntaxTreeNode tn = this.convert(t);
					tn.setParentNode(n);
					n.addChildNode(tn);
				}
			}
		}
		return n;
	}
	
	private static Set<Class<?>> getSimpleTypes() {
	    Set<Class<?>> ret = new HashSet<>();
	    ret.add(Boolean.class);
	    ret.add(Character.class);
	    ret.add(Byte.class);    
	    ret.add(Short.class);
	    ret.add(Integer.class);
	    ret.add(Long.class);
	    ret.add(Float.class);
	    ret.add(Double.class);
	    ret.add(Void.class);
	    ret.add(String.class);
	    ret.add(BigDecimal.class);
	    return ret;
	}
}
