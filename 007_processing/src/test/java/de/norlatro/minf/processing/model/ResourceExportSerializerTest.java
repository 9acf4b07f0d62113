/*
 * Serializes SerializableResource trees through an ObjectMapper with ResourceExportSerializer
 * registered for Resource. Most checks compare parsed JSON trees, so key order does not matter.
 * Repeated keys become arrays, and a value together with children becomes a mixed array. Exploded
 * resources write only their children. Terminal maps rename keys or drop them.
 */
package de.norlatro.minf.processing.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import de.norlatro.minf.dme.model.base.Element;
import de.norlatro.minf.dme.model.base.Label;
import de.norlatro.minf.dme.model.base.Terminal;
import de.norlatro.minf.processing.model.base.Resource;
import de.norlatro.minf.processing.model.serialization.ResourceExportSerializer;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ResourceExportSerializerTest {

	private static String export(ResourceExportSerializer serializer, Resource r) throws Exception {
		// A fresh mapper is made on each call, so each serializer configuration stays separate.
		return new ObjectMapper().registerModule(new SimpleModule().addSerializer(Resource.class, serializer)).writeValueAsString(r);
	}

	private static SerializableResource record() {
		// The record holds a title, two authors, and a note that has both a value and a child.
		SerializableResource r = new SerializableResource("r", "record", null);
		r.addChildResource(new SerializableResource("t", "title", "Faust"));
		r.addChildResource(new SerializableResource("a", "author", "Goethe"));
		r.addChildResource(new SerializableResource("a", "author", "Schiller"));
		SerializableResource note = new SerializableResource("n", "note", "mixed");
		note.addChildResource(new SerializableResource("y", "year", 1808));
		r.addChildResource(note);
		return r;
	}

	@Test
	void exportsNestedRepeatedAndMixedContent() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		// The two "author" children merge into one array, and note's value plus its year child
		// become ["mixed",{"year":1808}].
		assertEquals(mapper.readTree("{\"record\":{\"title\":\"Faust\",\"author\":[\"Goethe\",\"Schiller\"],\"note\":[\"mixed\",{\"year\":1808}]}}"),
				mapper.readTree(export(new ResourceExportSerializer(), record())));

		SerializableResource exploded = new SerializableResource("r", "record", "ignored");
		exploded.setExploded(true);
		exploded.addChildResource(new SerializableResource("t", "title", true));
		// An exploded resource drops its own name and value, so only {"title":true} is written;
		// this is compared as an exact string.
		assertEquals("{\"title\":true}", export(new ResourceExportSerializer(), exploded));

		SerializableResource parts = new SerializableResource("r", "record", null);
		for (String title : List.of("A", "B")) {
			SerializableResource part = new SerializableResource("p", "part", null);
			part.setExploded(true);
			part.addChildResource(new SerializableResource("t", "title", title));
			parts.addChildResource(part);
		}
		// Exploded parts inside a parent still appear as objects in an array under their own key
		// "part".
		assertEquals(mapper.readTree("{\"record\":{\"part\":[{\"title\":\"A\"},{\"title\":\"B\"}]}}"), mapper.readTree(export(new ResourceExportSerializer(), parts)));
	}

	@Test
	void exportsWithMappedTerminals() throws Exception {
		Element root = new Element("r", "record");
		root.setAllChildElements(List.of(new Element("t", "title"), new Element("a", "author"), new Label("n", "note"), new Element("p", "person")));
		ResourceExportSerializer serializer = new ResourceExportSerializer();
		serializer.setRootElementMap(Map.of("r", root));
		serializer.setIdTerminalMap(Map.of("T0", new Terminal("T0", "Record"), "T1", new Terminal("T1", "dc:title"), "T2", new Terminal("T2", "dc:creator")));
		// "a" maps to T9, which has no terminal, so the authors are dropped. "n" is a Label and
		// keeps its key "note". "p" maps to T2 and is written as dc:creator.
		serializer.setNonterminalTerminalIdMap(Map.of("r", "T0", "t", "T1", "a", "T9", "p", "T2"));

		// The person's child has no element, so the person is written as an empty object
		SerializableResource r = record();
		SerializableResource person = new SerializableResource("p", "person", null);
		person.addChildResource(new SerializableResource("x", "name", "Goethe"));
		r.addChildResource(person);
		ObjectMapper mapper = new ObjectMapper();
		// Note keeps only ["mixed"] because its year child has no element among the root's
		// children; record and title take the names of T0 and T1.
		assertEquals(mapper.readTree("{\"Record\":{\"dc:title\":\"Faust\",\"note\":[\"mixed\"],\"dc:creator\":{}}}"), mapper.readTree(export(serializer, r)));
	}
}
