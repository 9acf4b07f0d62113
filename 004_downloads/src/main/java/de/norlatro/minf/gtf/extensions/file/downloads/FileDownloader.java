/*
 * Fetches remote content over HTTP, either as a byte array or into a file under a base download
 * directory. As a Runnable, run() joins baseDownloadDirectory and relativeTargetPath, rejects
 * targets that leave the base directory, and hands off to downloadFile. The String-based
 * downloadByteArray uses java.net.http with an optional security token, while the URI-based
 * overload and downloadFile follow redirects themselves through URLConnection, capped by
 * maxRedirects. The fields are set through the Lombok-generated setters before run() or the
 * download methods are called, and they are shared by every call on the instance.
 */
package de.norlatro.minf.gtf.extensions.file.downloads;

import de.uniba.minf.core.rest.client.security.SecurityTokenIssuer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.http.HttpClient;
import java.net.http.HttpClient.Redirect;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import lombok.Data;

@Data
public class FileDownloader implements Runnable {
	protected final Logger logger = LoggerFactory.getLogger(FileDownloader.class);
	
	private String baseDownloadDirectory;
	private int bufferSize = 1024;
	/**
	 * Upper bound in bytes for each transferFrom call in downloadFile: 1024 * 1024 = 1,048,576.
	 */
	private int chunkSize =  1024 * 1024;
	private String downloadUrl;
	private String relativeTargetPath;

	private boolean overwriteExisting;
	/**
	 * The counter starts at -1 and reaches 0 on the first request, so with 10 up to ten redirects
	 * are followed and an eleventh redirect response raises the "Too many redirects" IOException.
	 */
	private int maxRedirects = 10;
	
	private SecurityTokenIssuer securityTokenIssuer;
	
	
	@Override
	public void run() {
		URI inputUri;
		try {
			inputUri = new URI(downloadUrl);
			// relativeTargetPath may contain ".." segments, so the joined path is checked before
			// anything is written.
			var downloadPath = baseDownloadDirectory+File.separator+relativeTargetPath;
			if (!isWithinBaseDirectory(downloadPath)) {
				logger.error("Target path [{}] is outside of the download directory", relativeTargetPath);
				return;
			}
			downloadFile(inputUri, downloadPath);
		} catch (URISyntaxException e) {
			logger.error("Failed to download file", e);
		}
		
	}
	
	/**
	 * Both paths are made absolute and normalized before comparing, so for base /data/dl and
	 * relative "../etc/x" the target becomes /data/etc/x and fails. Path.startsWith compares whole
	 * name elements, so /data/dl2/x is not within /data/dl. An unparsable path counts as outside.
	 */
	private boolean isWithinBaseDirectory(String downloadPath) {
		try {
			var base = Paths.get(baseDownloadDirectory+File.separator).toAbsolutePath().normalize();
			var target = Paths.get(downloadPath).toAbsolutePath().normalize();
			return target.startsWith(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}
	
	public byte[] syncUrlDownloadToBytes(String url, String method, String contentType, Object requestBody) throws IOException, URISyntaxException {
		return downloadByteArray(url, method, contentType, requestBody);
	}

	
	public byte[] downloadByteArray(String inputUrl, String method, String contentType, Object requestBody) throws URISyntaxException, IOException {
		var requestBuilder = HttpRequest.newBuilder();
		
		var uriBuilder = new URIBuilder(inputUrl);
		var redirect = Redirect.ALWAYS;
		
		// A header token goes into a request header, any other token is appended as a query
		// parameter; with no issuer or an empty Optional the request is sent unauthenticated.
		if (securityTokenIssuer!=null) {
			var t = securityTokenIssuer.getSecurityToken(inputUrl);
			if (t.isPresent()) {
				if (t.get().isHeaderToken()) {
					requestBuilder.header(t.get().getName(), t.get().getValue());
					// The header token is issued for this URL alone, so no redirect may carry it on
					redirect = Redirect.NEVER;
				} else {
					uriBuilder.addParameter(t.get().getName(), t.get().getValue());
				}
			}
		}
		requestBuilder.uri(uriBuilder.build());
		
		// add headers here...
		if (contentType!=null) {
			// "JSON" and "XML" are shorthands mapped to MIME types; any other value is sent
			// unchanged as the Content-Type.
			if (contentType.equals("JSON")) {
				contentType = "application/json";
			} else if (contentType.equals("XML")) {
				contentType = "application/xml";
			} 
			requestBuilder.header("Content-Type", contentType);
		}
		
		// The comparison is case-sensitive and anything but "POST" becomes a GET, which ignores
		// requestBody. A POST whose body string is empty is sent with no body.
		if (method.equals("POST")) {
			requestBuilder.POST(requestBody!=null && requestBody.toString().length()>0 ? BodyPublishers.ofString(requestBody.toString()) : BodyPublishers.noBody());
		} else {
			requestBuilder.GET();
		}
		
		var req = requestBuilder.build();
		
		if (logger.isDebugEnabled()) {
			logger.debug("Calling interface: {}", req.toString());
		}
		
		try {
			// This client follows redirects itself, unless a header token is set, without the
			// maxRedirects limit.
			var result = HttpClient.newBuilder().followRedirects(redirect).build().send(req, BodyHandlers.ofByteArray());
			// Integer division keeps only the status class, e.g. 204/100 = 2 passes while 302/100
			// = 3 fails, which is what a redirect returns when Redirect.NEVER is in effect.
			if (result.statusCode()/100 != 2) {
				throw new IOException("HTTP " + result.statusCode() + " from " + inputUrl);
			}
			return result.body();
		} catch (InterruptedException e) {
			// Restores the interrupt flag that send() cleared, so callers can still see the
			// interruption after the InterruptedIOException.
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("Interrupted while downloading " + inputUrl);
		}
	}
	
	/**
	 * Never throws: a null URI or any IOException yields an empty array, so callers cannot tell an
	 * empty body from a failure.
	 */
	public byte[] downloadByteArray(URI inputUri) {
		if (inputUri==null) {
			logger.error("Either download URL or fileName was not specified or both.");
			return new byte[0];
		}
		
		ReadableByteChannel inChannel = null;
		
		URL url = null;
		URLConnection urlConnection = null;
		var httpStatusCode = HttpURLConnection.HTTP_OK;
		var redirectCounter = -1;
		
		try {
			// Follow HTTP redirects manually, up to maxRedirects
			while (url==null || httpStatusCode==HttpURLConnection.HTTP_SEE_OTHER || httpStatusCode==HttpURLConnection.HTTP_MOVED_PERM || httpStatusCode==HttpURLConnection.HTTP_MOVED_TEMP || httpStatusCode==307 || httpStatusCode==308) {
				redirectCounter++;
				if (redirectCounter>maxRedirects) {
					throw new IOException("Too many redirects, configured maximum: "+ maxRedirects);
				}
				
				if (url==null) {
					url = inputUri.toURL();
				}
				
				urlConnection = url.openConnection();
				
				// Connections that are not HTTP, such as file: URLs, skip the status check, leave
				// httpStatusCode at 200 and end the loop after one pass.
				if (HttpURLConnection.class.isAssignableFrom(urlConnection.getClass())) {
					var httpConnection = (HttpURLConnection)urlConnection;
					httpConnection.setInstanceFollowRedirects(false);
					httpStatusCode = httpConnection.getResponseCode();
					if (httpStatusCode==HttpURLConnection.HTTP_SEE_OTHER || httpStatusCode==HttpURLConnection.HTTP_MOVED_PERM ||
						httpStatusCode==HttpURLConnection.HTTP_MOVED_TEMP || httpStatusCode==307 || httpStatusCode==308) {
						String redirectLocation = httpConnection.getHeaderField("Location");
						// A Location starting with "/" is made absolute with the current protocol
						// and host; other relative values are resolved against the current URL by
						// new URL(url, ...).
						if (redirectLocation.startsWith("/")) {
							redirectLocation = url.getProtocol()+"://"+url.getAuthority()+redirectLocation;
						}
						url = new URL(url, redirectLocation);
					}
				}
			}
			
			if (urlConnection==null) {
				return new byte[0];
			}
			
			inChannel = Channels.newChannel(urlConnection.getInputStream());
			logger.debug("Embedding file {}; {} redirects", inputUri, redirectCounter);
			// The whole body is buffered in memory; for HTTP error statuses getInputStream throws,
			// which ends in the catch below.
			return IOUtils.toByteArray(urlConnection.getInputStream());
			
		} catch (IOException e) {
			// Errors are logged here and the method falls through to the empty array at the end.
			logger.error(String.format("Failed to embed file from [%s]", inputUri.getPath()), e);
		} finally {
			if (inChannel!=null) {
				try {
					inChannel.close();
				} catch (IOException e) {}
			}
		}
		
		return new byte[0];
	}

	public void downloadFile(URI inputUri, String downloadPath) {
		if (inputUri==null) {
			logger.error("Either download URL or fileName was not specified or both.");
			return;
		}
		
		ReadableByteChannel inChannel = null;
		FileOutputStream outStream = null;
		
		URL url = null;
		URLConnection urlConnection = null;
		var httpStatusCode = HttpURLConnection.HTTP_OK;
		var redirectCounter = -1;
		
		var f = new File(downloadPath);
		// The download goes into a part file that replaces f only once complete, so a failed
		// download neither removes an existing file nor leaves a truncated one behind.
		var partFile = new File(downloadPath + ".part");
		// Parent directories are created even when the existing file is then kept.
		f.getParentFile().mkdirs();
		// An existing file is kept unless overwriteExisting is set; otherwise it is downloaded
		// again.
		if (f.exists()) {
			if (!this.overwriteExisting) {
				logger.debug("Skipping existing file {}", downloadPath);
				return;
			}	
		}
		
		try {
			// Follow HTTP redirects manually, up to maxRedirects
			while (url==null || httpStatusCode==HttpURLConnection.HTTP_SEE_OTHER || httpStatusCode==HttpURLConnection.HTTP_MOVED_PERM || httpStatusCode==HttpURLConnection.HTTP_MOVED_TEMP || httpStatusCode==307 || httpStatusCode==308) {
				redirectCounter++;
				if (redirectCounter>maxRedirects) {
					throw new IOException("Too many redirects, configured maximum: "+ maxRedirects);
				}
				
				if (url==null) {
					url = inputUri.toURL();
				}
				
				urlConnection = url.openConnection();
				
				if (HttpURLConnection.class.isAssignableFrom(urlConnection.getClass())) {
					var httpConnection = (HttpURLConnection)urlConnection;
					httpConnection.setInstanceFollowRedirects(false);
					httpStatusCode = httpConnection.getResponseCode();
					if (httpStatusCode==HttpURLConnection.HTTP_SEE_OTHER || httpStatusCode==HttpURLConnection.HTTP_MOVED_PERM ||
						httpStatusCode==HttpURLConnection.HTTP_MOVED_TEMP || httpStatusCode==307 || httpStatusCode==308) {
						String redirectLocation = httpConnection.getHeaderField("Location");
						if (redirectLocation.startsWith("/")) {
							redirectLocation = url.getProtocol()+"://"+url.getAuthority()+redirectLocation;
						}
						url = new URL(url, redirectLocation);
					}
				}
			}
			
			if (urlConnection==null) {
				return;
			}
			
			// This repeats the redirect loop of downloadByteArray(URI); any change to redirect
			// handling has to be made in both.
			inChannel = Channels.newChannel(urlConnection.getInputStream());
			outStream = new FileOutputStream(partFile.getAbsolutePath());
			

			long position = 0;
			long transferred;
			// Each call copies at most chunkSize bytes at the current file position and the loop
			// stops when a call returns 0 at end of stream; a 2.5 MiB body needs at least three
			// calls, at positions 0, 1 MiB and 2 MiB.
			while ((transferred = outStream.getChannel().transferFrom(inChannel, position, getChunkSize()))>0) {
		         position += transferred;
			}
			// Closed before the move so all written bytes are in the part file; the second close
			// in finally has no further effect.
			outStream.close();
			// REPLACE_EXISTING is needed because with overwriteExisting set the target may already
			// exist.
			Files.move(partFile.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			
			logger.debug("Downloaded file {}; {} redirects", downloadUrl, redirectCounter);
		} catch (IOException e) {
			// Failures are only logged; run() and other callers get no exception or return value
			// to detect them.
			logger.error(String.format("Failed to download file from [%s] to [%s]", inputUri.getPath(), f.getAbsolutePath()), e);
		} finally {
			if (inChannel!=null) {
				try {
					inChannel.close();
				} catch (IOException e) {}
			}
			if (outStream!=null) {
				try {
					outStream.close();
				} catch (IOException e) {}
			}
			// After a successful move the part file no longer exists and this does nothing; after
			// a failure it removes the partial download.
			partFile.delete();
		}		
	}
}
