package de.norlatro.minf.gtf.extensions.file.downloads;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDownloaderTest {
	@TempDir
	Path dir;

	@Test
	void resizesImagesAndNamesFilesBySize() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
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
			downloader.setImageResizeWidth(50);
			downloader.downloadAndResizeRasterImage(new URI(base + "/picture.png"), dir.toString(), null);
			BufferedImage resized = ImageIO.read(new File(dir.toFile(), "picture_XXXx50.png"));
			assertEquals(50, resized.getWidth());
			assertEquals(25, resized.getHeight());

			downloader.setImageResizeHeight(40);
			downloader.downloadAndSizeVectorImage(new URI(base + "/drawing.svg"), dir.toString(), null);
			BufferedImage drawn = ImageIO.read(new File(dir.toFile(), "drawing.svg"));
			assertEquals(50, drawn.getWidth());
			assertEquals(40, drawn.getHeight());

			downloader.setImageResizeWidth(null);
			downloader.setImageResizeHeight(null);
			downloader.downloadFile(new URI(base + "/img"), dir.toString(), null);
			assertEquals(1, dir.toFile().list((d, name) -> name.length() == 36).length);
		} finally {
			server.stop(0);
		}
	}
}
