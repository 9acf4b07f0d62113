/*
 * Tests FileDownloader against local servers. Raster images are scaled and named after the target
 * size, SVGs are rendered at the set size, and unnamed downloads get a generated name. Redirects
 * are followed through relative locations, a broken transfer leaves no file, and a header token
 * does not reach a redirect target on another host.
 */
package de.norlatro.minf.gtf.extensions.file.downloads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import de.uniba.minf.core.rest.client.security.SecurityToken;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDownloaderTest {
	@TempDir
	Path dir;

	@Test
	void resizesImagesAndNamesFilesBySize() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 200 by 100 PNG, served for every path that does not end in .svg.
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", png);
		byte[] svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"20\" height=\"10\"><rect width=\"20\" height=\"10\" fill=\"red\"/></svg>"
				.getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestURI().getPath().endsWith(".svg") ? svg : png.toByteArray();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			FileDownloader downloader = new FileDownloader();
			// With only the width set to 50, the height follows the aspect ratio, 100 × 50 / 200 =
			// 25, and the file name gains the suffix _XXXx50.
			downloader.setImageResizeWidth(50);
			downloader.downloadAndResizeRasterImage(new URI(base + "/picture.png"), dir.toString(), null);
			BufferedImage resized = ImageIO.read(new File(dir.toFile(), "picture_XXXx50.png"));
			assertEquals(50, resized.getWidth());
			assertEquals(25, resized.getHeight());

			downloader.setImageResizeHeight(40);
			// With width 50 and height 40 both set, the file keeps the name drawing.svg but holds
			// a 50 by 40 raster that ImageIO can read, not the 20 by 10 drawing.
			downloader.downloadAndSizeVectorImage(new URI(base + "/drawing.svg"), dir.toString(), null);
			BufferedImage drawn = ImageIO.read(new File(dir.toFile(), "drawing.svg"));
			assertEquals(50, drawn.getWidth());
			assertEquals(40, drawn.getHeight());

			downloader.setImageResizeWidth(null);
			downloader.setImageResizeHeight(null);
			// With no target name and no sizes, the file is stored under a generated name of 36
			// characters.
			downloader.downloadFile(new URI(base + "/img"), dir.toString(), null);
			assertEquals(1, dir.toFile().list((d, name) -> name.length() == 36).length);
		} finally {
			server.stop(0);
		}
	}

	@Test
	void followsRedirectsWithoutPassingHeaderTokenOnAndKeepsNoBrokenFile() throws Exception {
		// Records the X-Token header that reaches the other host, staying null when none does.
		AtomicReference<String> otherHostToken = new AtomicReference<>();
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", exchange -> {
			otherHostToken.set(exchange.getRequestHeaders().getFirst("X-Token"));
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		other.start();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// /a answers 307 to the absolute path /dir/b, and /dir/b answers 308 to the relative
			// c.txt, which resolves to /dir/c.txt and serves the content; any other path redirects
			// to the other server through localhost.
			String location = path.equals("/a") ? "/dir/b" : path.equals("/dir/b") ? "c.txt" : "http://localhost:" + other.getAddress().getPort() + "/";
			if (path.equals("/dir/c.txt")) {
				exchange.sendResponseHeaders(200, 7);
				exchange.getResponseBody().write("content".getBytes(StandardCharsets.UTF_8));
				exchange.close();
				return;
			}
			exchange.getResponseHeaders().set("Location", location);
			exchange.sendResponseHeaders(path.equals("/a") ? 307 : 308, -1);
			exchange.close();
		});
		server.start();
		// Answers with the first chunk of a chunked body, then breaks the connection off
		ServerSocket broken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket socket = broken.accept()) {
				// The request is read once before the reply, and closing the socket then ends the
				// body without its terminating zero-length chunk.
				socket.getInputStream().read(new byte[1024]);
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n7\r\ncontent\r\n".getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}).start();
		// Closing broken at the end also releases the raw socket server's port.
		try (broken) {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			FileDownloader downloader = new FileDownloader();
			// After the two redirects a.txt holds the content served at /dir/c.txt.
			downloader.downloadFile(new URI(base + "/a"), dir.toString(), "a.txt");
			assertEquals("content", Files.readString(dir.resolve("a.txt")));

			// downloadFile returns normally here, yet the cut-off transfer leaves no partial file
			// behind.
			downloader.downloadFile(new URI("http://127.0.0.1:" + broken.getLocalPort() + "/file.txt"), dir.toString(), "broken.txt");
			assertFalse(Files.exists(dir.resolve("broken.txt")));

			// Every URL now gets a header token; /elsewhere redirects to localhost on another
			// port, the download fails with IOException, and the token never reaches that host.
			downloader.setSecurityTokenIssuer(url -> Optional.of(new SecurityToken("X-Token", "secret", true)));
			assertThrows(IOException.class, () -> downloader.downloadByteArray(base + "/elsewhere", "GET", null, null));
			assertNull(otherHostToken.get());
		} finally {
			server.stop(0);
			other.stop(0);
		}
	}
}
