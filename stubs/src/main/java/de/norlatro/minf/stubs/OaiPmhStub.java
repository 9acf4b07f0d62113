/*
 * Stand-in for an OAI-PMH 2.0 endpoint, which can't be had here. It answers
 * ?verb=ListRecords&metadataPrefix=..[&set=..] and ?verb=ListRecords&resumptionToken=.. with pages
 * of the records that it reads from a folder (one XML file per record; a set is a subfolder),
 * PAGE_SIZE records a page, each page but the last with a resumptionToken.
 * Start: OaiPmhStub <port> <recordsFolder>, bound to 127.0.0.1.
 */
package de.norlatro.minf.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OaiPmhStub {
	private static final Logger log = LoggerFactory.getLogger(OaiPmhStub.class);
	public static final int PAGE_SIZE = 3;

	private record Harvest(List<Path> records, int cursor) {}

	private final Path folder;
	private final Map<String, Harvest> harvests = new ConcurrentHashMap<>();
	private final HttpServer server;

	public OaiPmhStub(int port, Path folder) throws IOException {
		this.folder = folder.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::answer);
	}

	public int start() {
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> params = ReverseGeocodingStub.queryParams(exchange);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
				.append("<OAI-PMH xmlns=\"http://www.openarchives.org/OAI/2.0/\">\n")
				.append("<responseDate>").append(Instant.now().toString().replaceAll("\\.\\d+", "")).append("</responseDate>\n")
				.append("<request verb=\"ListRecords\">").append(escape(exchange.getRequestURI().toString())).append("</request>\n");
		String token = params.get("resumptionToken");
		Harvest harvest;
		// Only ListRecords is answered and every other verb gets badVerb. An OAI-PMH repository
		// must also answer Identify, GetRecord, ListIdentifiers, ListMetadataFormats and ListSets.
		if (!"ListRecords".equals(params.get("verb"))) {
			harvest = error(xml, "badVerb", "Only ListRecords is supported");
		} else if (token != null) {
			harvest = harvests.remove(token);
			if (harvest == null) {
				error(xml, "badResumptionToken", "Unknown resumption token");
			}
		} else if (params.get("metadataPrefix") == null || params.get("metadataPrefix").isBlank()) {
			harvest = error(xml, "badArgument", "metadataPrefix is required");
		} else {
			// Here metadataPrefix is only checked for presence, and from and until are never read,
			// so every prefix gets the same records. An OAI-PMH repository answers an unsupported
			// prefix with cannotDisseminateFormat and filters by from and until.
			harvest = new Harvest(records(params.get("set")), 0);
			if (harvest.records().isEmpty()) {
				harvest = error(xml, "noRecordsMatch", "No records");
			}
		}
		if (harvest != null) {
			writePage(xml, harvest);
		}
		xml.append("</OAI-PMH>\n");
		byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private void writePage(StringBuilder xml, Harvest harvest) throws IOException {
		xml.append("<ListRecords>\n");
		int end = Math.min(harvest.cursor() + PAGE_SIZE, harvest.records().size());
		for (Path record : harvest.records().subList(harvest.cursor(), end)) {
			String content = Files.readString(record, StandardCharsets.UTF_8).replaceFirst("^\\s*<\\?xml[^>]*\\?>", "");
			xml.append("<record><header><identifier>oai:stub:").append(escape(folder.relativize(record).toString().replace(File.separatorChar, '/')))
					.append("</identifier><datestamp>").append(Files.getLastModifiedTime(record).toInstant().toString().substring(0, 10))
					.append("</datestamp></header><metadata>").append(content.trim()).append("</metadata></record>\n");
		}
		String next = "";
		if (end < harvest.records().size()) {
			next = UUID.randomUUID().toString();
			harvests.put(next, new Harvest(harvest.records(), end));
		}
		xml.append(String.format("<resumptionToken completeListSize=\"%d\" cursor=\"%d\">%s</resumptionToken>\n", harvest.records().size(), harvest.cursor(), next));
		xml.append("</ListRecords>\n");
	}

	private List<Path> records(String set) throws IOException {
		Path dir = set == null || set.isEmpty() ? folder : folder.resolve(set).normalize();
		if (!dir.startsWith(folder) || !Files.isDirectory(dir)) {
			return List.of();
		}
		try (Stream<Path> files = Files.walk(dir)) {
			return files.filter(f -> f.toString().endsWith(".xml") && Files.isRegularFile(f)).sorted().toList();
		}
	}

	private static Harvest error(StringBuilder xml, String code, String message) {
		xml.append("<error code=\"").append(code).append("\">").append(message).append("</error>\n");
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		int port = new OaiPmhStub(Integer.parseInt(args[0]), Path.of(args[1])).start();
		log.info("OAI-PMH stand-in listening on http://127.0.0.1:{}/", port);
	}
}
