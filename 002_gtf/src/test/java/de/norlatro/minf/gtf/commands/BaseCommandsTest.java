/*
 * Tests the BaseCommands helpers through two minimal dispatchers: flattening arguments and
 * spotting null values, collection size checks, reducing syntax trees to strings, finding a
 * subordinate dispatcher that can convert a type, and the message of CommandArgumentsException.
 * PlainDispatcher converts nothing, while StringDispatcher converts only strings.
 */
package de.norlatro.minf.gtf.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norlatro.minf.gtf.context.ExecutionContext;
import de.norlatro.minf.gtf.exceptions.CommandArgumentsException;
import de.norlatro.minf.gtf.exceptions.DataTransformationException;
import de.norlatro.minf.gtf.syntaxtree.NonterminalSyntaxTreeNode;
import de.norlatro.minf.gtf.syntaxtree.SyntaxTreeNode;
import de.norlatro.minf.gtf.syntaxtree.TerminalSyntaxTreeNode;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BaseCommandsTest {

	/**
	 * Smallest concrete dispatcher: commands return null, and its subordinates are whatever a test
	 * puts into the field, null by default.
	 */
	static class PlainDispatcher extends BaseCommands implements CommandDispatcher {
		Map<String, CommandDispatcher> subordinates;

		@Override
		public Object executeDirect(String command, Object[] args, ExecutionContext executionContext) {
			return null;
		}

		@Override
		public Map<String, CommandDispatcher> getSubordinateDispatchers() {
			return subordinates;
		}
	}

	/**
	 * Claims only String, and convert wraps the argument's toString in a terminal under a "value"
	 * node that is linked back as its parent.
	 */
	static class StringDispatcher extends PlainDispatcher {
		@Override
		public boolean supportsConversion(Class<?> c) {
			return String.class.equals(c);
		}

		@Override
		public <T> SyntaxTreeNode convert(T c) {
			NonterminalSyntaxTreeNode n = new NonterminalSyntaxTreeNode("value", null);
			n.addChildNode(new TerminalSyntaxTreeNode(c.toString(), n));
			return n;
		}
	}

	@Test
	void normalisesAndFlattensArguments() {
		PlainDispatcher d = new PlainDispatcher();
		// Arrays and lists are opened up, null entries dropped and int values boxed, so {[1, 2],
		// null, 3, ["a"]} becomes [1, 2, 3, "a"], and a null array gives an empty list.
		assertEquals(List.of(1, 2, 3, "a"), d.flattenArgs(new Object[] { new int[] { 1, 2 }, null, 3, List.of("a") }));
		assertTrue(d.flattenArgs(null).isEmpty());
		// The string "null", the empty string and "NULL" count as null values, but the number 0
		// does not.
		assertNull(d.getAsSimpleValue("null"));
		assertTrue(d.isNullValue("") && d.isNullValue("NULL") && !d.isNullValue(0));
		// The enclosed type comes from the elements, boxed for a primitive array; an empty list or
		// a list with a null element gives null.
		assertEquals(Integer.class, d.getEnclosedType(new int[] { 1 }));
		assertNull(d.getEnclosedType(List.of()));
		assertNull(d.getEnclosedType(Arrays.asList(null, "a")));

		// The tree is ROOT holding a, then child with b, then a terminal with null text, then c.
		NonterminalSyntaxTreeNode root = new NonterminalSyntaxTreeNode("ROOT", null);
		NonterminalSyntaxTreeNode child = new NonterminalSyntaxTreeNode("child", root);
		root.addChildNode(new TerminalSyntaxTreeNode("a", root));
		root.addChildNode(child);
		child.addChildNode(new TerminalSyntaxTreeNode("b", child));
		root.addChildNode(new TerminalSyntaxTreeNode(null, root));
		root.addChildNode(new TerminalSyntaxTreeNode("c", root));
		// By default only ROOT's own terminals count, giving "ac"; passing false takes in the
		// child's b for "abc".
		assertEquals("ac", d.getAsSimpleValue(root));
		assertEquals("abc", d.getAsSimpleValue(root, false));
		// Lists are reduced element by element, and plain strings pass through unchanged.
		assertEquals(List.of("abc", "x"), d.getAsSimpleValue(Arrays.asList(root, "x"), false));
	}

	@Test
	void collectionSizeRules() {
		PlainDispatcher d = new PlainDispatcher();
		// With null as the collection a size of 0 passes and a range of 1 to 2 fails, while a
		// single non-collection value counts as one element.
		assertTrue(d.ensureCollectionSize(null, 0));
		assertFalse(d.ensureCollectionSize(null, 1, 2));
		assertTrue(d.ensureCollectionSize(null, 0, 0));
		assertTrue(d.ensureCollectionSize("x", 1, 2));
		assertFalse(d.ensureCollectionSizeAtLeast(new String[] { "x" }, 2));
		List<String> list = List.of("x");
		// A list comes back as the same instance, and a typed conversion fails with
		// ClassCastException once an element has another type.
		assertSame(list, d.ensureCollection(list));
		assertThrows(ClassCastException.class, () -> d.ensureCollection(String.class, new Object[] { "a", 1 }));
	}

	@Test
	void convertsCollectionThroughSupportingDispatcher() throws DataTransformationException {
		// PlainDispatcher does not claim String itself, so the lookup has to reach the subordinate
		// registered under "strings".
		PlainDispatcher top = new PlainDispatcher();
		StringDispatcher strings = new StringDispatcher();
		top.subordinates = Map.of("strings", strings);

		CommandDispatcher supporting = top.getConversionSupportingDispatcher(String.class);
		assertSame(strings, supporting);
		// A list converts to one child node per non-null element under a common root, so x, null,
		// y gives two children whose parent is that root.
		SyntaxTreeNode tree = supporting.convert(Arrays.asList("x", null, "y"));
		NonterminalSyntaxTreeNode root = (NonterminalSyntaxTreeNode)tree;
		assertEquals(2, root.getChildNodes().size());
		assertSame(root, root.getChildNodes().get(0).getParentNode());
		// All text lies below the root's children, so skipping subordinates leaves the empty
		// string.
		assertEquals("xy", root.getText(false));
		assertEquals("", root.getText(true));
	}

	@Test
	void unsupportedConversionIsRefused() {
		PlainDispatcher d = new PlainDispatcher();
		// With no subordinates nothing supports Integer, and convert fails with a message naming
		// the class.
		assertNull(d.getConversionSupportingDispatcher(Integer.class));
		DataTransformationException e = assertThrows(DataTransformationException.class, () -> d.convert(1));
		assertTrue(e.getMessage().contains("java.lang.Integer"));
	}

	@Test
	void argumentErrorsAreListedInMessage() {
		// The base message comes from CommandExecutionException, and each error follows it after
		// "; " in the order added.
		CommandArgumentsException e = new CommandArgumentsException("convert", "Invalid arguments provided");
		e.addArgumentError(2, "not a number");
		e.addArgumentError(0, "missing");
		assertEquals("Command failed [convert] for source Invalid arguments provided; argument 2: not a number; argument 0: missing", e.getMessage());
	}
}
