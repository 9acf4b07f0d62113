/*
 * Configures CsvStringOutputService with a Datamodel holding a CsvDatamodelNature and with the
 * root element record(title, person(name), year). The text from writeToString is then compared
 * exactly. Each resource passed in becomes one row, values are quoted, and an empty field is
 * written as nothing. Columns are named by element name, by dotted path or by mapped terminal, and
 * repeated values get numbered columns.
 */
package de.norlatro.minf.processing.output;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.norlatro.minf.dme.model.base.Element;
import de.norlatro.minf.dme.model.base.Terminal;
import de.norlatro.minf.dme.model.datamodel.base.Datamodel;
import de.norlatro.minf.dme.model.datamodel.natures.CsvDatamodelNature;
import de.norlatro.minf.processing.exception.ProcessingConfigException;
import de.norlatro.minf.processing.model.SerializableResource;
import de.norlatro.minf.processing.model.base.Resource;
import de.norlatro.minf.processing.output.csv.CsvStringOutputService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CsvStringOutputServiceTest {
	private final Element root = new Element("r", "record");
	private final Datamodel datamodel = new Datamodel();

	CsvStringOutputServiceTest() {
		Element person = new Element("p", "person");
		person.setAllChildElements(List.of(new Element("n", "name")));
		root.setAllChildElements(List.of(new Element("t", "title"), person, new Element("y", "year")));
		CsvDatamodelNature nature = new CsvDatamodelNature();
		nature.setTerminals(List.of(new Terminal("T1", "Title"), new Terminal("T2", "Name")));
		// "y" maps to T404, which has no terminal, so year is one of the cases the terminal lookup
		// cannot resolve.
		nature.setNonterminalTerminalIdMap(Map.of("t", "T1", "n", "T2", "y", "T404"));
		datamodel.getNatures().add(nature);
	}

	private CsvStringOutputService service(boolean useTerminals, boolean prefixPath) throws ProcessingConfigException {
		CsvStringOutputService csv = new CsvStringOutputService();
		csv.setSchema(datamodel);
		csv.setRoot(root);
		csv.setUseTerminals(useTerminals);
		csv.setPrefixPath(prefixPath);
		// init() must run before writing, because it validates the schema settings.
		csv.init();
		return csv;
	}

	/**
	 * Builds a record with a title and a person that holds one name per argument.
	 */
	private static Resource record(String title, String... names) {
		SerializableResource r = new SerializableResource("r", "record", null);
		r.addChildResource(new SerializableResource("t", "title", title));
		SerializableResource person = new SerializableResource("p", "person", null);
		for (String name : names) {
			person.addChildResource(new SerializableResource("n", "name", name));
		}
		r.addChildResource(person);
		return r;
	}

	@Test
	void numbersRepeatedValuesIntoColumns() throws Exception {
		// Two names need the columns name_1 and name_2, and the shorter second row ends with an
		// empty field. year gets no column because no record has one.
		assertEquals("\"title\",\"name_1\",\"name_2\"\n\"Faust\",\"Goethe\",\"Schiller\"\n\"Woyzeck\",\"Büchner\",\n",
				service(false, false).writeToString(record("Faust", "Goethe", "Schiller"), record("Woyzeck", "Büchner")));
	}

	@Test
	void eachCallHasItsOwnColumnsAndScansEveryGroupsSubtree() throws Exception {
		CsvStringOutputService csv = service(false, false);
		csv.writeToString(record("Faust", "Goethe", "Schiller"));
		// Columns are not carried over between calls, so a second call with one name writes a
		// plain "name" column.
		assertEquals("\"title\",\"name\"\n\"Woyzeck\",\"Büchner\"\n", csv.writeToString(record("Woyzeck", "Büchner")));

		SerializableResource person = new SerializableResource("p", "person", null);
		person.addChildResource(new SerializableResource("n", "name", "Goethe"));
		// The rows start from different resources, and each row leaves the other's column empty.
		// The columns appear in the order first met: name, then title.
		assertEquals("\"name\",\"title\"\n\"Goethe\",\n,\"Faust\"\n", csv.writeToString(person, new SerializableResource("t", "title", "Faust")));
	}

	@Test
	void namesColumnsByPathOrTerminal() throws Exception {
		Resource r = record("Faust", "Goethe");
		r.addChildResource(new SerializableResource("y", "year", 1808));
		// With prefixPath on, each column is named by its dotted path from the root.
		assertEquals("\"record.title\",\"record.person.name\",\"record.year\"\n\"Faust\",\"Goethe\",\"1808\"\n", service(false, true).writeToString(r));
		// With terminals on, title and name take Title and Name, while year keeps its element name
		// because T404 has no terminal.
		assertEquals("\"Title\",\"Name\",\"year\"\n\"Faust\",\"Goethe\",\"1808\"\n", service(true, false).writeToString(r));
	}

	@Test
	void refusesMissingConfigurationAndElementIds() throws Exception {
		CsvStringOutputService csv = new CsvStringOutputService();
		// Without a schema, init fails with this exact message.
		assertEquals("Cannot write output. No schema has been set.", assertThrows(ProcessingConfigException.class, csv::init).getMessage());
		csv.setSchema(new Datamodel());
		// A schema without a CSV nature passes init while terminals are off, but fails once
		// useTerminals is set.
		csv.init();
		csv.setUseTerminals(true);
		assertThrows(ProcessingConfigException.class, csv::init);

		// A resource with no element id is refused when it is written.
		assertThrows(ProcessingConfigException.class, () -> service(false, false).writeToString(new SerializableResource("title", "Faust")));
	}
}
