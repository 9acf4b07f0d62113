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
		return new ObjectMapper().registerModule(new SimpleModule().addSerializer(Resource.class, serializer)).writeValueAsString(r);
	}

	private static SerializableResource record() {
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
		assertEquals(mapper.readTree("{\"record\":{\"title\":\"Faust\",\"author\":[\"Goethe\",\"Schiller\"],\"note\":[\"mixed\",{\"year\":1808}]}}"),
				mapper.readTree(export(new ResourceExportSerializer(), record())));

		SerializableResource exploded = new SerializableResource("r", "record", "ignored");
		exploded.setExploded(true);
		exploded.addChildResource(new SerializableResource("t", "title", true));
		assertEquals("{\"title\":true}", export(new ResourceExportSerializer(), exploded));
	}

	@Test
	void exportsWithMappedTerminals() throws Exception {
		Element root = new Element("r", "record");
		root.setAllChildElements(List.of(new Element("t", "title"), new Element("a", "author"), new Label("n", "note")));
		ResourceExportSerializer serializer = new ResourceExportSerializer();
		serializer.setRootElementMap(Map.of("r", root));
		serializer.setIdTerminalMap(Map.of("T0", new Terminal("T0", "Record"), "T1", new Terminal("T1", "dc:title")));
		serializer.setNonterminalTerminalIdMap(Map.of("r", "T0", "t", "T1", "a", "T9"));

		ObjectMapper mapper = new ObjectMapper();
		assertEquals(mapper.readTree("{\"Record\":{\"dc:title\":\"Faust\",\"note\":[\"mixed\"]}}"), mapper.readTree(export(serializer, record())));
	}
}
