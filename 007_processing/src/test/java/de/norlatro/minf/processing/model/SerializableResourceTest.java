/*
 * Checks how SerializableResource builds and searches trees by dotted paths, and how it
 * accumulates values. It also checks the rules for equality and hashing, and the collection of
 * processing errors across a tree.
 */
package de.norlatro.minf.processing.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norlatro.minf.processing.model.base.Resource;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class SerializableResourceTest {

	@Test
	void buildsAndSearchesResourceTree() {
		SerializableResource root = new SerializableResource("r", "record", null);
		SerializableResource person = new SerializableResource("p", "person", null);
		person.addChildResource("name", "Goethe");
		// Index 0 inserts before the existing "Goethe", so the names come back with Schiller
		// first.
		person.addChildResource(0, "name", "Schiller");
		root.addChildResource(person);
		// This person has no element id and no value, yet it still counts as a match for "person".
		root.addChildResources(new Resource[] { new SerializableResource("person", null) });
		root.addChildResource("title", "Faust");

		assertEquals(2, root.findChildren("person").size());
		// A dotted path descends segment by segment and collects matches under every person.
		List<Resource> names = root.findChildren("person.name");
		assertEquals(List.of("Schiller", "Goethe"), names.stream().map(Resource::getValue).toList());
		assertTrue(root.findChildren("person.unknown").isEmpty());
		// A null path gives null, while an unmatched path gives an empty list.
		assertNull(root.findChildren(null));

		SerializableResource title = new SerializableResource("title", null);
		assertTrue(title.isEmpty());
		// The first value is stored as is; later non-null values turn it into a list in arrival
		// order.
		title.setOrAppendValue("Faust");
		assertEquals("Faust", title.getValue());
		// A null argument leaves the value unchanged.
		title.setOrAppendValue(null);
		title.setOrAppendValue("Part One");
		title.setOrAppendValue("Part Two");
		assertEquals(List.of("Faust", "Part One", "Part Two"), title.getValue());
		assertTrue(title.hasValue() && !title.hasChildren());
	}

	@Test
	void equalityIgnoresChildOrderAndCompareValuesAsText() {
		SerializableResource a = new SerializableResource("r", "record", null);
		a.addChildResource("title", "Faust");
		a.addChildResource("year", 1808);
		SerializableResource b = new SerializableResource("r", "record", null);
		b.addChildResource("year", "1808");
		b.addChildResource("title", "Faust");
		// Children are compared without regard to order, and values are compared as text, so 1808
		// equals "1808".
		assertEquals(a, b);
		// hashCode agrees with equals, so a HashSet holding a finds b.
		assertTrue(new HashSet<>(List.of(a)).contains(b));

		b.addChildResource("author", "Goethe");
		assertFalse(a.equals(b));
		// An array of two values differs from a list of one value, but equals a list holding the
		// same values.
		assertFalse(new SerializableResource("k", new String[] { "x", "y" }).equals(new SerializableResource("k", List.of("x"))));
		assertEquals(new SerializableResource("k", new String[] { "x", "y" }), new SerializableResource("k", List.of("x", "y")));
		// Element ids count in equality even when the key and value match.
		assertFalse(new SerializableResource("e1", "k", "v").equals(new SerializableResource("e2", "k", "v")));

		SerializableResource twice = new SerializableResource("r", "record", null);
		twice.addChildResource("title", "Faust");
		twice.addChildResource("title", "Faust");
		SerializableResource different = new SerializableResource("r", "record", null);
		different.addChildResource("title", "Faust");
		different.addChildResource("title", "Woyzeck");
		// Duplicate children are counted rather than collapsed, so two "Faust" titles differ from
		// "Faust" plus "Woyzeck".
		assertFalse(twice.equals(different));
	}

	@Test
	void collectsProcessingErrorsOfWholeTree() {
		SerializableResource root = new SerializableResource("record", null);
		SerializableResource child = new SerializableResource("title", null);
		root.addChildResource(child);
		root.addProcessingError(new IllegalStateException("root"));
		child.addProcessingErrors(List.of(new IllegalArgumentException("a"), new IllegalArgumentException("b")));
		// The root's own errors come before its children's, and each group keeps insertion order.
		assertEquals(List.of("root", "a", "b"), root.getAllProcessingErrors().stream().map(Exception::getMessage).toList());
	}
}
