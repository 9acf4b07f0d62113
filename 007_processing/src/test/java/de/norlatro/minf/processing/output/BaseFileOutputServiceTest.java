/*
 * Exercises BaseFileOutputService through TextFileOutputService, a small subclass that writes one
 * value per line into "<name>.txt" under the base directory. It checks path naming with and
 * without a number, and both single and batch writes. It checks which files compressOutput puts
 * into its zip, and that it returns null for empty or missing paths. Without an output directory,
 * writing is refused.
 */
package de.norlatro.minf.processing.output;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.norlatro.minf.dme.model.datamodel.base.Datamodel;
import de.norlatro.minf.dme.model.datamodel.natures.CsvDatamodelNature;
import de.norlatro.minf.processing.exception.ProcessingConfigException;
import de.norlatro.minf.processing.model.SerializableResource;
import de.norlatro.minf.processing.model.base.Resource;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BaseFileOutputServiceTest {
	@TempDir
	Path dir;

	/** Writes each resource's value as a line of a text file. */
	static class TextFileOutputService extends BaseFileOutputService<CsvDatamodelNature> {
		TextFileOutputService() {
			// Binds the service to CsvDatamodelNature, although the writing code shown never reads
			// the nature.
			super(CsvDatamodelNature.class);
		}

		@Override
		public String getFileExtension() {
			return "txt";
		}

		@Override
		public String writeToString(Resource... resources) {
			StringBuilder text = new StringBuilder();
			for (Resource r : resources) {
				// Each value is appended through its string form, so the numbers 1 and 2 become
				// the lines "1" and "2".
				text.append(r.getValue()).append('\n');
			}
			return text.toString();
		}

		@Override
		public void writeOutput(Resource resource, String fileName) throws ProcessingConfigException {
			// A single resource is written through the array form.
			writeOutput(new Resource[] { resource }, fileName);
		}

		@Override
		public void writeOutput(Resource[] resources, String fileName) throws ProcessingConfigException {
			// init() runs before getOutputPath builds a path from the base directory.
			init();
			try {
				// Number 0 leaves the number out, so "data" becomes "<dir>/data.txt".
				Path path = Path.of(getOutputPath(fileName, 0));
				// Parent directories are created so that names containing a separator, like
				// "batch/part", can be written.
				Files.createDirectories(path.getParent());
				Files.writeString(path, writeToString(resources));
			} catch (IOException e) {
				// The IOException is rethrown unchecked because the override declares only
				// ProcessingConfigException.
				throw new UncheckedIOException(e);
			}
		}
	}

	private static List<String> entries(Path zip) throws IOException {
		try (ZipFile z = new ZipFile(zip.toFile())) {
			List<String> names = new ArrayList<>();
			// Entry names are sorted so the assertions do not depend on the order inside the
			// archive.
			z.stream().map(ZipEntry::getName).sorted().forEach(names::add);
			return names;
		}
	}

	@Test
	void writesAndZipsOutputFiles() throws Exception {
		TextFileOutputService out = new TextFileOutputService();
		out.setOutputBaseDirectory(dir.toString());
		// A nonzero number goes between the name and the extension: "data.2.xml".
		assertEquals(dir + File.separator + "data.2.xml", out.getOutputPath("data", 2, "xml"));
		assertEquals(dir + File.separator + "data.txt", out.getOutputPath("data", 0));

		out.writeOutput(new Datamodel(), null, new SerializableResource("title", "Faust"), "single");
		out.writeOutput(new Datamodel(), null, new SerializableResource("title", "Woyzeck"), "other");
		assertEquals("Faust\n", Files.readString(dir.resolve("single.txt")));
		// The returned zip path is relative to the base directory.
		assertEquals("single.zip", out.compressOutput("single"));
		// Only single.txt is archived, even though other.txt lies in the same base directory.
		assertEquals(List.of("single.txt"), entries(dir.resolve("single.zip")));

		String part = "batch" + File.separator + "part";
		out.writeOutput(new Resource[] { new SerializableResource("a", 1), new SerializableResource("b", 2) }, part);
		out.writeOutput(new SerializableResource("c", 3), "batch" + File.separator + "rest");
		assertEquals(part + ".zip", out.compressOutput(part));
		// Under batch, both part.txt and rest.txt go into part.zip.
		assertEquals(List.of("part.txt", "rest.txt"), entries(dir.resolve("batch").resolve("part.zip")));

		// An empty name, or a directory that does not exist, gives null.
		assertNull(out.compressOutput(""));
		assertNull(out.compressOutput("missing" + File.separator + "x"));
	}

	@Test
	void refusesMissingOutputDirectory() {
		TextFileOutputService out = new TextFileOutputService();
		ProcessingConfigException e = assertThrows(ProcessingConfigException.class,
				() -> out.writeOutput(new Datamodel(), null, new SerializableResource("title", "Faust"), "x"));
		assertEquals("Cannot write output. No output directory has been set.", e.getMessage());
	}
}
