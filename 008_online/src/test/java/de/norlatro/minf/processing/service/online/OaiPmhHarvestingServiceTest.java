/*
 * Runs OaiPmhHarvestingService against an OaiPmhStub that serves record files, and against an
 * in-process HttpServer with scripted endpoints. Listener calls are recorded as strings and
 * checked in order. The tests cover paging with resumption tokens and a reported list size, and
 * one crawl file per fetched page. They also cover errors for a blank prefix or an empty set, and
 * retries with a politeness wait until maxErrors is reached. The OAI 1.1 namespace and the reading
 * of a missing attribute as null are checked as well.
 */
package de.norlatro.minf.processing.service.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import de.norlatro.minf.processing.listener.ProcessingListener;
import de.norlatro.minf.stubs.OaiPmhStub;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OaiPmhHarvestingServiceTest {
	@TempDir
	Path dir;

	static class RecordingListener implements ProcessingListener {
		final List<String> calls = new ArrayList<>();

		@Override
		public void start(UUID uuid) { calls.add("start"); }
		@Override
		public void updateSize(UUID uuid, long size) { calls.add("size " + size); }
		@Override
		public void processed(UUID uuid, long processed) { calls.add("processed " + processed); }
		@Override
		public void finished(UUID uuid) { calls.add("finished"); }
		@Override
		public void error(UUID uuid) { calls.add("error"); }
	}

	/**
	 * Sets up a service whose crawl directory lies under the temp directory. run() is called on
	 * the test thread, so all calls are recorded before it returns.
	 */
	private RecordingListener harvest(String url, String prefix, int maxErrors, int politenessTimespan) throws IOException {
		OaiPmhHarvestingService service = new OaiPmhHarvestingService();
		service.setUrl(url);
		service.setPrefix(prefix);
		// createDirectories does not fail if crawl already exists, so one test can harvest several
		// times.
		service.setCrawlDir(Files.createDirectories(dir.resolve("crawl")).toString());
		service.setMaxErrors(maxErrors);
		service.setPolitenessTimespan(politenessTimespan);
		RecordingListener listener = new RecordingListener();
		service.setListener(listener);
		service.run();
		return listener;
	}

	private List<String> crawled() throws IOException {
		// try-with-resources closes the directory stream that Files.list opens.
		try (var files = Files.list(dir.resolve("crawl"))) {
			return files.map(f -> f.getFileName().toString()).sorted().toList();
		}
	}

	@Test
	void harvestsAllPagesFromStandIn() throws IOException {
		Path records = Files.createDirectories(dir.resolve("records"));
		for (int i = 1; i <= 7; i++) {
			Files.writeString(records.resolve("r" + i + ".xml"), "<?xml version=\"1.0\"?>\n<dc xmlns=\"http://purl.org/dc/elements/1.1/\"><title>Record " + i + "</title></dc>");
		}
		OaiPmhStub stub = new OaiPmhStub(0, records);
		int port = stub.start();
		try {
			RecordingListener listener = harvest("http://127.0.0.1:" + port + "/oai", "oai_dc", -1, 0);
			// completeListSize gives "size 7", and the processed count rises by three per page, so
			// the pages hold 3, 3 and 1 records.
			assertEquals(List.of("start", "size 7", "processed 3", "processed 6", "processed 7", "finished"), listener.calls);
			// One file is written per page, named with eight digits, so seven records give three
			// files.
			assertEquals(List.of("00000001.xml", "00000002.xml", "00000003.xml"), crawled());
			// The third page holds the last record, Record 7.
			assertTrue(Files.readString(dir.resolve("crawl/00000003.xml")).contains("<title>Record 7</title>"));

			// A blank prefix ends with "error" right after "start", with no size reported.
			assertEquals(List.of("start", "error"), harvest("http://127.0.0.1:" + port + "/oai", " ", -1, 0).calls);
			Files.createDirectories(records.resolve("empty"));
			OaiPmhHarvestingService service = new OaiPmhHarvestingService();
			service.setUrl("http://127.0.0.1:" + port + "/oai");
			service.setPrefix("oai_dc");
			// The set names an empty records directory, so the response has no ListRecords and the
			// harvest ends in error.
			service.setSet("empty");
			service.setCrawlDir(dir.resolve("crawl").toString());
			RecordingListener noListRecords = new RecordingListener();
			service.setListener(noListRecords);
			service.run();
			assertEquals(List.of("start", "error"), noListRecords.calls);
		} finally {
			stub.stop();
		}
	}

	@Test
	void failingEndpointEndsAfterMaxErrorsAndOldNamespaceIsRead() throws IOException {
		// The handler runs on server threads while the test thread reads the list, so a
		// CopyOnWriteArrayList is used.
		List<String> queries = new CopyOnWriteArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/v2", exchange -> {
			queries.add(exchange.getRequestURI().getRawQuery());
			// Only the first request succeeds; every later one gets a 500 with no body.
			boolean first = queries.size() == 1;
			// The token is "a+b&amp;c" in the XML, which is a+b&c once parsed.
			byte[] body = ("<OAI-PMH xmlns=\"http://www.openarchives.org/OAI/2.0/\"><ListRecords><record/>"
					+ "<resumptionToken completeListSize=\"9\">a+b&amp;c</resumptionToken></ListRecords></OAI-PMH>").getBytes(StandardCharsets.UTF_8);
			// A length of -1 sends the headers with no response body.
			exchange.sendResponseHeaders(first ? 200 : 500, first ? body.length : -1);
			if (first) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.createContext("/v1", exchange -> {
			byte[] body = ("<ListRecords xmlns=\"http://www.openarchives.org/OAI/1.1/OAI_ListRecords\"><record/><record/></ListRecords>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/down", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			long start = System.nanoTime();
			// With maxErrors 2 and a 200 ms politeness timespan, the harvest ends in error after
			// one good page and three failed requests.
			assertEquals(List.of("start", "size 9", "processed 1", "error"), harvest(base + "/v2", "oai_dc", 2, 200).calls);
			// Failed pages wait out the politeness timespan before they are asked for again
			assertTrue(System.nanoTime() - start >= 600_000_000L);
			// The four queries are the first page plus three attempts at the next one.
			assertEquals(4, queries.size());
			// The token is URL-encoded in the query, so + becomes %2B and & becomes %26.
			assertEquals("verb=ListRecords&resumptionToken=a%2Bb%26c", queries.get(1));

			// The OAI 1.1 ListRecords namespace is still read: two records are found, no size is
			// reported because there is no completeListSize, and with no token the harvest
			// finishes.
			assertEquals(List.of("start", "processed 2", "finished"), harvest(base + "/v1", "oai_dc", -1, 0).calls);
			// An endpoint that fails on its first request ends with "error" and no size report.
			assertEquals(List.of("start", "error"), harvest(base + "/down", "oai_dc", -1, 0).calls);
		} finally {
			server.stop(0);
		}
	}

	@Test
	void missingAttributeReadsAsNull() throws Exception {
		VTDGen vg = new VTDGen();
		vg.setDoc("<ListRecords><resumptionToken>next</resumptionToken></ListRecords>".getBytes(StandardCharsets.UTF_8));
		// parse(false) turns off namespace awareness for this small document.
		vg.parse(false);
		VTDNav vn = vg.getNav();
		OaiPmhHarvestingService service = new OaiPmhHarvestingService();
		// ListRecords has no completeListSize attribute, so the attribute path matches nothing and
		// evalToString returns null; Map.of() passes no namespace prefixes.
		assertNull(service.evalToString(vn, service.createAutoPilot(vn, Map.of(), true, "@completeListSize")));
	}
}
