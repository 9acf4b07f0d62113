/*
 * Tests Downloader against a local HTTP server. A gzip body is fetched to a file and unpacked back
 * to the original text. Unpacking a plain file must neither throw nor leave an output file.
 */
package de.norlatro.minf.gnd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DownloaderTest {
	@TempDir
	Path dir;

	@Test
	void downloadsAndExtractsGzipFile() throws IOException {
		String content = "{\"@id\":\"gnd:4005728-8\"}\n";
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		// The gzip stream closes before gz is read, because closing is what writes the trailer the
		// reader needs.
		try (OutputStream out = new GZIPOutputStream(gz)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		}
		// Port 0 lets the system pick a free port, which the download URL reads back from
		// getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/data.jsonld.gz", exchange -> {
			exchange.sendResponseHeaders(200, gz.size());
			exchange.getResponseBody().write(gz.toByteArray());
			exchange.close();
		});
		server.start();
		try {
			String gzFile = dir.resolve("data.jsonld.gz").toString();
			String jsonFile = dir.resolve("data.jsonld").toString();
			Downloader.DownloadFile("http://127.0.0.1:" + server.getAddress().getPort() + "/data.jsonld.gz", gzFile);
			Downloader.ExtractFile(gzFile, jsonFile);
			assertEquals(content, Files.readString(Path.of(jsonFile)));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void extractingNonGzipFileIsOnlyLogged() throws IOException {
		Path notGz = Files.writeString(dir.resolve("plain.gz"), "not compressed");
		Path out = dir.resolve("out.jsonld");
		// The call is expected to return normally, and no output file may remain after the failed
		// unpack.
		Downloader.ExtractFile(notGz.toString(), out.toString());
		assertFalse(Files.exists(out));
	}
}
