/*
 * Runs FileCommandsDispatcher against a local HTTP server that serves whatever bytes a test puts
 * under a path and answers 404 otherwise. Every command goes through executeDirect with a context
 * on a temporary working directory. The tests cover DOWNLOAD into that directory, EMBED with its
 * file cache and maximum age, METADATA of local PDFs and PDFPARSE of served ones. They also cover
 * refusals for paths leaving the directory, mismatched lists, too many arguments and unknown
 * commands.
 */
package de.norlatro.minf.gtf.extensions.file.dispatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.norlatro.minf.gtf.context.ExecutionContext;
import de.norlatro.minf.gtf.exceptions.CommandArgumentsException;
import de.norlatro.minf.gtf.exceptions.CommandExecutionException;
import de.norlatro.minf.gtf.extensions.file.commands.OnlineFileCommands;
import de.norlatro.minf.gtf.extensions.tika.commands.PdfCommands;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileCommandsDispatcherTest {
	@TempDir
	Path workingDir;

	/**
	 * Maps a request path to its body; the map is concurrent because the server's handler thread
	 * reads it while the test thread changes it.
	 */
	private final Map<String, byte[]> served = new ConcurrentHashMap<>();
	private HttpServer server;
	private FileCommandsDispatcher dispatcher;
	private ExecutionContext context;

	@BeforeEach
	void setUp() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = served.get(exchange.getRequestURI().getPath());
			// For a 404 the length -1 means no body is sent, while a 200 declares the exact byte
			// count.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		// File commands and PDF commands are both handed to the dispatcher by setters before any
		// command runs.
		dispatcher = new FileCommandsDispatcher();
		dispatcher.setCommands(new OnlineFileCommands());
		dispatcher.setPdfCommands(new PdfCommands());
		context = new ExecutionContext(workingDir.toString());
	}

	@AfterEach
	void tearDown() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Builds a one-page PDF in memory with a title in its document information and one line of
	 * Helvetica text, for the metadata and parse tests.
	 */
	static byte[] pdf(String title, String text) throws IOException {
		try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			doc.getDocumentInformation().setTitle(title);
			try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
				content.beginText();
				content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
				content.newLineAtOffset(72, 700);
				content.showText(text);
				content.endText();
			}
			doc.save(out);
			return out.toByteArray();
		}
	}

	@Test
	void downloadWritesFileIntoWorkingDirectory() throws Exception {
		served.put("/notes.txt", "some notes".getBytes(StandardCharsets.UTF_8));
		// The result is a list of target file names, even for a single download.
		Object result = dispatcher.executeDirect("DOWNLOAD", new Object[] { url("/notes.txt"), "notes.txt" }, context);
		assertEquals(List.of("notes.txt"), result);
		Path target = workingDir.resolve("notes.txt");
		// The file is polled up to 100 times at 50 ms, about five seconds, until it holds all 10
		// bytes, so that a write finishing after executeDirect returns is still seen.
		for (int i = 0; i < 100 && !(Files.exists(target) && Files.size(target) == 10); i++) {
			Thread.sleep(50);
		}
		assertEquals("some notes", Files.readString(target));
	}

	@Test
	void embedReturnsContentAndReusesFreshCache() throws Exception {
		served.put("/a.txt", "first".getBytes(StandardCharsets.UTF_8));
		// The first EMBED downloads and caches "first"; the next two, with a maximum age of 3600
		// seconds and of the ISO-8601 duration PT1H, reuse that cache although the server now
		// serves "second".
		assertEquals(List.of("first"), dispatcher.executeDirect("EMBED", new Object[] { url("/a.txt") }, context));
		served.put("/a.txt", "second".getBytes(StandardCharsets.UTF_8));
		assertEquals(List.of("first"), dispatcher.executeDirect("EMBED", new Object[] { url("/a.txt"), "3600" }, context));
		assertEquals(List.of("first"), dispatcher.executeDirect("EMBED", new Object[] { url("/a.txt"), "PT1H" }, context));

		// Setting the only cached file back by 7,200,000 ms, two hours, makes it stale under a
		// one-hour limit.
		try (var files = Files.list(workingDir)) {
			Path cached = files.findFirst().orElseThrow();
			cached.toFile().setLastModified(System.currentTimeMillis() - 7_200_000);
		}
		// A stale cache leads to a fresh download that is cached in turn, so the PT1H call right
		// after still returns "second" though "third" is served.
		assertEquals(List.of("second"), dispatcher.executeDirect("EMBED", new Object[] { url("/a.txt"), "3600" }, context));
		served.put("/a.txt", "third".getBytes(StandardCharsets.UTF_8));
		assertEquals(List.of("second"), dispatcher.executeDirect("EMBED", new Object[] { url("/a.txt"), "PT1H" }, context));
		// Ageing every file again makes the next PT1H call fetch "third".
		Files.list(workingDir).forEach(f -> f.toFile().setLastModified(System.currentTimeMillis() - 7_200_000));
		assertEquals(List.of("third"), dispatcher.executeDirect("EMBED", new Object[] { url("/a.txt"), "PT1H" }, context));
		Files.list(workingDir).forEach(f -> f.toFile().setLastModified(System.currentTimeMillis() - 7_200_000));
		served.put("/a.txt", "fourth".getBytes(StandardCharsets.UTF_8));
		// " 3600 " still works after a fourth ageing, so the age text is trimmed before parsing.
		assertEquals(List.of("fourth"), dispatcher.executeDirect("EMBED", new Object[] { url("/a.txt"), " 3600 " }, context));
	}

	@Test
	void failedEmbedIsAnErrorAndNotCached() throws Exception {
		// A 404 and a refused connection both raise CommandExecutionException, and neither leaves
		// a file in the working directory.
		assertThrows(CommandExecutionException.class, () -> dispatcher.executeDirect("EMBED", new Object[] { url("/missing.txt") }, context));
		// Starting and then stopping a server yields a port that nothing listens on.
		HttpServer stopped = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		stopped.start();
		stopped.stop(0);
		String refused = "http://127.0.0.1:" + stopped.getAddress().getPort() + "/a.txt";
		assertThrows(CommandExecutionException.class, () -> dispatcher.executeDirect("EMBED", new Object[] { refused }, context));
		try (var files = Files.list(workingDir)) {
			assertEquals(0, files.count());
		}
	}

	@Test
	void metadataGivesEachFilesOwnValues() throws Exception {
		// Each PDF gets its own title, so the result shows that values are read per file and kept
		// in argument order.
		Files.write(workingDir.resolve("one.pdf"), pdf("First title", "one"));
		Files.write(workingDir.resolve("two.pdf"), pdf("Second title", "two"));
		// A list of files with a key gives one value per file, while a single file without a key
		// gives its entries as "key: value" strings.
		Object titles = dispatcher.executeDirect("METADATA", new Object[] { List.of("one.pdf", "two.pdf"), "dc:title" }, context);
		assertEquals(List.of("First title", "Second title"), titles);
		@SuppressWarnings("unchecked")
		List<String> all = (List<String>)dispatcher.executeDirect("METADATA", new Object[] { "two.pdf" }, context);
		assertTrue(all.contains("dc:title: Second title"));
		assertTrue(all.contains("Content-Type: application/pdf"));
	}

	@Test
	void pdfParseReturnsText() throws Exception {
		served.put("/doc.pdf", pdf("Doc", "Hello from a PDF"));
		@SuppressWarnings("unchecked")
		List<String> texts = (List<String>)dispatcher.executeDirect("PDFPARSE", new Object[] { url("/doc.pdf") }, context);
		assertEquals(1, texts.size());
		assertEquals("Hello from a PDF", texts.get(0).trim());
	}

	@Test
	void invalidCallsAreRefused() {
		// A target or file name that climbs out of the working directory with .. is refused as an
		// argument error, as are two URLs given with one target name.
		assertThrows(CommandArgumentsException.class, () -> dispatcher.executeDirect("DOWNLOAD", new Object[] { url("/x"), "../x" }, context));
		assertThrows(CommandArgumentsException.class, () -> dispatcher.executeDirect("METADATA", new Object[] { "../x.pdf" }, context));
		assertThrows(CommandArgumentsException.class,
				() -> dispatcher.executeDirect("DOWNLOAD", new Object[] { List.of(url("/x"), url("/y")), List.of("x") }, context));
		// Four arguments are more than any of these commands accepts, and each failure message
		// names the argument count.
		for (String command : List.of("DOWNLOAD", "EMBED", "METADATA", "PDFPARSE")) {
			CommandExecutionException e = assertThrows(CommandExecutionException.class,
					() -> dispatcher.executeDirect(command, new Object[] { "a", "b", "c", "d" }, context));
			assertTrue(e.getMessage().contains("Argument count"));
		}
		// An unknown command name fails with a fixed issue text.
		CommandExecutionException unknown = assertThrows(CommandExecutionException.class, () -> dispatcher.executeDirect("UPLOAD", new Object[] { "a" }, context));
		assertEquals("Unknown command specified", unknown.getIssue());
	}
}
