/*
 * Wraps one URL; GetResponse sends a GET request with the shared client and returns the raw body
 * bytes.
 */
package de.norlatro.minf.processing.crawling;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpClient.Redirect;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;

/**
 * Fetches the body of a GET request; a failed request or a status other than 2xx throws.
 */
public class HttpAdapter {
	/**
	 * One client is shared by all adapters; Redirect.NORMAL follows redirects except those from
	 * HTTPS to HTTP.
	 */
	private static final HttpClient client = HttpClient.newBuilder().followRedirects(Redirect.NORMAL).build();

	private final String url;

	public HttpAdapter(String url) {
		this.url = url;
	}

	public byte[] GetResponse() throws IOException, InterruptedException {
		HttpResponse<byte[]> response = client.send(HttpRequest.newBuilder(URI.create(url)).GET().build(), BodyHandlers.ofByteArray());
		// Integer division maps 200–299 to 2, so a 404, or a 301 that was not followed, raises an
		// IOException naming the code and the URL.
		if (response.statusCode() / 100 != 2) {
			throw new IOException(String.format("HTTP %s from %s", response.statusCode(), url));
		}
		return response.body();
	}
}
