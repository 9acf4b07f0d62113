/*
 * Builds a small datamodel in code: a record element with title, author and year elements and a
 * note label, plus a CSV nature that maps those three elements to terminals. It turns each
 * argument into a resource tree and exports all resources as CSV twice, once with element names
 * and once with terminal names, and finally as JSON with ResourceExportSerializer.
 */
package de.norlatro.minf.examples;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import de.norlatro.minf.dme.model.base.Element;
import de.norlatro.minf.dme.model.base.Label;
import de.norlatro.minf.dme.model.base.Terminal;
import de.norlatro.minf.dme.model.datamodel.base.Datamodel;
import de.norlatro.minf.dme.model.datamodel.natures.CsvDatamodelNature;
import de.norlatro.minf.processing.exception.ProcessingConfigException;
import de.norlatro.minf.processing.model.SerializableResource;
import de.norlatro.minf.processing.model.base.Resource;
import de.norlatro.minf.processing.model.serialization.ResourceExportSerializer;
import de.norlatro.minf.processing.output.csv.CsvStringOutputService;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 007_processing: exports resources as CSV and JSON. Arguments: one resource each, as
 * field=value pairs separated by semicolons, e.g. title=Faust;author=Goethe;author=Schiller
 * (fields: title, author, year, note).
 */
public class ResourceExportExample {
	public static void main(String[] args) throws IOException, ProcessingConfigException {
		if (args.length < 1) {
			System.err.println("Usage: ResourceExportExample <field=value;field=value...> ...");
			System.exit(1);
		}
		Element root = new Element("r", "record");
		root.setAllChildElements(List.of(new Element("t", "title"), new Element("a", "author"), new Element("y", "year"), new Label("n", "note")));
		CsvDatamodelNature nature = new CsvDatamodelNature();
		nature.setTerminals(List.of(new Terminal("T1", "Title"), new Terminal("T2", "Creator"), new Terminal("T3", "Year")));
		// The map goes from element ids, not names, to terminal ids, and note has no entry in it.
		nature.setNonterminalTerminalIdMap(Map.of("t", "T1", "a", "T2", "y", "T3"));
		Datamodel datamodel = new Datamodel();
		datamodel.getNatures().add(nature);

		Resource[] resources = new Resource[args.length];
		for (int i=0; i<args.length; i++) {
			// Each record resource takes the root's id and name and has no value of its own; its
			// fields become child resources.
			resources[i] = new SerializableResource(root.getId(), root.getName(), null);
			for (String field : args[i].split(";")) {
				// The limit of 2 keeps any further = in the value. year=1808 gives year and 1808,
				// while a bare note gives note with an empty value.
				String[] kv = field.split("=", 2);
				// Fields are matched by element name. A repeated field such as author adds another
				// child, and an unknown name ends the program with IllegalArgumentException.
				Element e = root.getAllChildElements().stream().filter(c -> c.getName().equals(kv[0])).findFirst()
						.orElseThrow(() -> new IllegalArgumentException("Unknown field " + kv[0]));
				resources[i].addChildResource(new SerializableResource(e.getId(), e.getName(), kv.length > 1 ? kv[1] : ""));
			}
		}

		for (boolean useTerminals : new boolean[] { false, true }) {
			CsvStringOutputService csv = new CsvStringOutputService();
			csv.setSchema(datamodel);
			csv.setRoot(root);
			csv.setUseTerminals(useTerminals);
			csv.init();
			System.out.println("CSV" + (useTerminals ? " with terminal names:" : ":"));
			System.out.print(csv.writeToString(resources));
		}

		ObjectMapper mapper = new ObjectMapper().registerModule(new SimpleModule().addSerializer(Resource.class, new ResourceExportSerializer()));
		System.out.println("JSON:");
		for (Resource r : resources) {
			System.out.println(mapper.writeValueAsString(r));
		}
	}
}
