/*
 * Downloads a remote resource over HTTP(S) and either saves it to a file, saves a resized copy of
 * an image, or returns its bytes. run() parses downloadUrl and, when neither resize dimension is
 * set, streams the body to baseDownloadDirectory joined with relativeTargetPath; otherwise it
 * takes the image path, which saves URLs ending in .svg unchanged and scales raster images. The
 * file-writing methods get their connection from getUrlConnection, which follows redirects hop by
 * hop up to maxRedirects and accepts only http or https targets. When no target name is given, the
 * name comes from the response headers or the URL. The resize fields then shape both the pixels
 * and the derived file name.
 */
package de.norlatro.minf.gtf.extensions.file.downloads;

import de.uniba.minf.core.rest.client.security.SecurityToken;
import de.uniba.minf.core.rest.client.security.SecurityTokenIssuer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.Iterator;
import java.util.Optional;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import lombok.Data;
import lombok.NoArgsConstructor;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.commons.io.IOUtils;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NoArgsConstructor
@Data
public class FileDownloader implements Runnable {
    private final static Logger log = LoggerFactory.getLogger(FileDownloader.class);
    protected final Logger logger = LoggerFactory.getLogger(FileDownloader.class);
    
    /**
     * Fallback bound for whichever resize dimension is unset; with width 800 and no height, the
     * image is sized into an 800 by 3000 box.
     */
    private static int MAX_IMAGE_DIMENSION = 3000;
    /**
     * Passed to Thumbnails.outputQuality, which takes values from 0.0 to 1.0.
     */
    private static double IMAGE_QUALITY = 0.8;
    
    /**
     * Joined to the target name with File.separator; only run() passes this field on.
     */
    private String baseDownloadDirectory;
    private int bufferSize = 1024;
    /**
     * Upper limit in bytes for each transferFrom call in downloadFile, 1 MiB by default.
     */
    private int chunkSize = 1048576;
    
    private String downloadUrl;
    /**
     * Target name inside the download directory; null makes the download methods derive one from
     * the response.
     */
    private String relativeTargetPath;

    private boolean overwriteExisting;
    /**
     * The hop counters start at -1, so the first request counts as 0; with 10, ten redirects are
     * followed and an eleventh raises IOException.
     */
    private int maxRedirects = 10;
    
    /**
     * Read only by the string-URL downloadByteArray, which asks it for a header or query token per
     * URL.
     */
    private SecurityTokenIssuer securityTokenIssuer;
    
    /**
     * Setting either dimension sends run() to the image path and adds a size suffix to derived
     * file names.
     */
    private Integer imageResizeHeight;
    private Integer imageResizeWidth;
    
    
    /**
     * Always yields a bound, so Thumbnails and the PNG transcoder get a concrete size even when
     * only one dimension is configured.
     */
    public int getImageResizeHeightOrMax() {
    	return this.imageResizeHeight == null ? MAX_IMAGE_DIMENSION : this.imageResizeHeight.intValue();
    }
    
    public int getImageResizeWidthOrMax() {
    	return this.imageResizeWidth == null ? MAX_IMAGE_DIMENSION : this.imageResizeWidth.intValue();
    }
    
    
    @Override
	public void run() {
		// The download methods catch and log their own I/O failures, so only a malformed
		// downloadUrl is caught here.
		try {
			URI inputUri = new URI(downloadUrl);
			if (imageResizeWidth == null && imageResizeHeight == null) {
				this.downloadFile(inputUri, baseDownloadDirectory, relativeTargetPath);
			} else {
				this.downloadAndSizeImage(inputUri, baseDownloadDirectory, relativeTargetPath);
			}
		} catch (URISyntaxException e) {
			logger.error("Failed to download file", e);
		}
	}
    
    
    public byte[] syncUrlDownloadToBytes(String url, String method, String contentType, Object requestBody) throws IOException, URISyntaxException {
		return this.downloadByteArray(url, method, contentType, requestBody);
	}
    
    /**
     * Builds a java.net.http request, attaches an issuer token as a header or query parameter, and
     * sends it; any method other than "POST" becomes a GET. Unlike the URI overload, failures are
     * thrown, not logged, and a non-2xx status becomes an IOException.
     */
    public byte[] downloadByteArray(String inputUrl, String method, String contentType, Object requestBody) throws URISyntaxException, IOException {
		
		HttpRequest.Builder requestBuilder = HttpRequest.newBuilder();
		URIBuilder uriBuilder = new URIBuilder(inputUrl);
		// ALWAYS lets the client follow redirects itself, unlike the stream-based methods that
		// loop by hand; a header token switches this to NEVER below.
		Redirect redirect = Redirect.ALWAYS;
		if (this.securityTokenIssuer!=null) {
			Optional<SecurityToken> securityToken = this.securityTokenIssuer.getSecurityToken(inputUrl);
			if (securityToken.isPresent()) {
				if (securityToken.get().isHeaderToken()) {
					requestBuilder.header(securityToken.get().getName(), securityToken.get().getValue());
					// The header token is issued for this URL alone, so no redirect may carry it on
					redirect = Redirect.NEVER;
				} else {
					// A query token becomes part of the URI, so following redirects stays allowed
					// for it.
					uriBuilder.addParameter(securityToken.get().getName(), securityToken.get().getValue());
				}
			}
		}
		
		requestBuilder.uri(uriBuilder.build());
		requestBuilder.header("User-Agent", "TransformationService/1.0 (https://www.downloads-team.example/)");
		
		if (contentType!=null) {
			// Shorthands JSON and XML are mapped to their MIME types
			if (contentType.equals("JSON")) {
				requestBuilder.header("Content-Type", "application/json");
			} else if (contentType.equals("XML")) {
				requestBuilder.header("Content-Type", "application/xml");
			} else {
				requestBuilder.header("Content-Type", contentType);
			}
		}
		
		if (method.equals("POST")) {
			// An empty or null body is sent as noBody; any other object is sent as its toString(),
			// so a StringBuilder works as well as a String.
			requestBuilder.POST(requestBody != null && requestBody.toString().length() > 0 ? BodyPublishers.ofString(requestBody.toString()) : BodyPublishers.noBody());
		} else {
			requestBuilder.GET();
		}
		
		HttpRequest req = requestBuilder.build();
		if (logger.isDebugEnabled()) {
			logger.debug("Calling interface: {}", req.toString());
		}
		try {
			// A new client is built per call because the redirect policy is chosen per request.
			HttpResponse<byte[]> response = HttpClient
					.newBuilder()
					.followRedirects(redirect)
					.build()
					.send(req, BodyHandlers.ofByteArray())
					;
			// Integer division groups the statuses: 204/100 is 2 and passes, while 302/100 is 3,
			// so an unfollowed redirect under NEVER fails here.
			if (response.statusCode() / 100 != 2) {
				throw new IOException("HTTP " + response.statusCode() + " from " + inputUrl);
			}
			return response.body();
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller and reports it as an
			// InterruptedIOException, which fits the declared IOException.
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("Interrupted while downloading " + inputUrl);
		}
	}
    
    /**
     * Reads the whole body into memory, following redirects by hand on the URLConnection; null
     * input and any I/O failure are logged and yield an empty array rather than an exception.
     */
    public byte[] downloadByteArray(URI inputUri) {
        if (inputUri==null) {
            logger.error("Either download URL or fileName was not specified or both.");
            return new byte[0];
        }
        ReadableByteChannel inChannel = null;

        URL url = null;
        URLConnection urlConnection = null;
        int httpStatusCode = HttpURLConnection.HTTP_OK;
        
        int redirectCounter = -1;
        try {
	        // The first pass runs because url is still null; later passes run only while the last
	        // status was 301, 302, 303, 307 or 308. A non-HTTP connection leaves the status at
	        // 200, so it ends after one pass.
	        while (url == null || (httpStatusCode == HttpURLConnection.HTTP_SEE_OTHER || httpStatusCode == HttpURLConnection.HTTP_MOVED_PERM || httpStatusCode == HttpURLConnection.HTTP_MOVED_TEMP || httpStatusCode == 307 || httpStatusCode == 308)) {
	        	redirectCounter++;
	        	
	        	if (redirectCounter > this.maxRedirects) {
	    			throw new IOException("Too many redirects, configured maximum: " + this.maxRedirects);
	    		}
	        	
	        	if (url==null) {
	                url = inputUri.toURL();
	            }
	            urlConnection = url.openConnection();
	            if (HttpURLConnection.class.isAssignableFrom(urlConnection.getClass())) {
	            	HttpURLConnection httpConnection = (HttpURLConnection)urlConnection;
	                httpConnection.setRequestProperty("User-Agent", "TransformationService/1.0 (https://www.downloads-team.example/)");
	                httpConnection.setInstanceFollowRedirects(false);
	                
	                httpStatusCode = httpConnection.getResponseCode();
	                if (httpStatusCode == HttpURLConnection.HTTP_SEE_OTHER || httpStatusCode == HttpURLConnection.HTTP_MOVED_PERM || httpStatusCode == HttpURLConnection.HTTP_MOVED_TEMP || httpStatusCode == 307 || httpStatusCode == 308) {
	                    String redirectLocation = httpConnection.getHeaderField("Location");
	                    // A root-relative Location such as "/img/a.png" is prefixed with the
	                    // current scheme and authority; new URL(url, ...) also resolves other
	                    // relative forms.
	                    if (redirectLocation.startsWith("/")) {
	                        redirectLocation = url.getProtocol() + "://" + url.getAuthority() + redirectLocation;
	                    }
	                    url = new URL(url, redirectLocation);
	                    // Each hop must stay on http or https before it is opened.
	                    checkRedirectTarget(url);
	                } else {
	                    // A non-redirect status ends the loop here; an error code such as 404
	                    // surfaces below, where HttpURLConnection throws from getInputStream, and
	                    // ends in an empty array.
	                    continue;
	                }
	            }
	        }
	        if (urlConnection == null) {
	        	return new byte[0];
	        }
            inChannel = Channels.newChannel(urlConnection.getInputStream());
            logger.debug("Embedding file {}; {} redirects", inputUri, redirectCounter);
        
            // IOUtils buffers the whole body, so memory use grows with the resource size.
            return IOUtils.toByteArray(urlConnection.getInputStream());
        } catch (IOException e) {
            logger.error(String.format("Failed to embed file from [%s]", inputUri.getPath()), e);
        } finally {
            if (inChannel!=null) {
                try { inChannel.close(); } catch (IOException e) { }
            }
        }
        return new byte[0];
    }
    
    
    /**
     * Getting the fileName of the resource 
     * 	- taken from the Content-Disposition header, if present
     * 	- otherwise the whole string after the last "/" of the URL
     * 	- is a random UUID, if the name found is shorter than 5 characters
     * 
     * @param inputUrl The url of the resource
     * @return the fileName 
     */
    public String getFileName(String inputUrl) {
        // Follows redirects through getUrlConnection, derives the name from the final response,
        // then disconnects; any failure is logged and yields null. With a resize dimension set and
        // a non-SVG URL, the name also gets the size suffix.
        try {
        	URI inputUri = new URI(inputUrl);
        	URLConnection connection = this.getUrlConnection(inputUri);
        	try {
        		return getFileName(connection, inputUri);
        	} finally {
        		((HttpURLConnection)connection).disconnect();
        	}
        } catch (IOException | URISyntaxException e) {
            logger.error("Failed to get fileName");
        }
        return null;
    }
    
    public void downloadAndSizeImage(URI inputUri, String directory, String fileName) {
    	// The check is case-insensitive but looks at the very end of the URL, so "IMG.SVG" is
    	// copied as-is while "a.svg?v=1" goes to the raster path.
    	if (inputUri.toString().toLowerCase().endsWith(".svg")) {
    		this.downloadFile(inputUri, directory, fileName);
    	} else {
    		this.downloadAndResizeRasterImage(inputUri, directory, fileName);
    	}
    }

    /**
     * The connection only follows redirects and confirms a 200 status; Batik then loads the SVG
     * itself from the final URL and writes it as a PNG at the configured size.
     */
    public void downloadAndSizeVectorImage(URI inputUri, String directory, String fileName) {
        if (inputUri==null) {
            logger.error("Either download URL or fileName was not specified or both.");
            return;
        }
        try {
            URLConnection connection = getUrlConnection(inputUri);
            if (connection==null) {
            	return;
            }
            
            TranscoderInput input = new TranscoderInput(connection.getURL().toString());
            
            PNGTranscoder transcoder = new PNGTranscoder();
            // Both hints are always set, with 3000 standing in for an unset dimension.
            transcoder.addTranscodingHint(PNGTranscoder.KEY_WIDTH, (float)getImageResizeWidthOrMax());
            transcoder.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, (float)getImageResizeHeightOrMax());

            File f = new File(directory + File.separator + (fileName == null ? getFileName(connection, inputUri) : fileName));
            // try-with-resources closes the file even when transcoding fails.
            try (FileOutputStream out = new FileOutputStream(f)) {
            	transcoder.transcode(input, new TranscoderOutput(out));
            }
        } catch (IOException|TranscoderException e) {
            logger.error(String.format("Failed to download file from [%s]", inputUri.getPath()), e);
        } 
    }
    

    /**
     * Reads the body once through an ImageInputStream, scales it, and writes it in the format its
     * first matching reader reports, so a PNG stays a PNG. Nothing is written when no reader
     * matches or the image cannot be decoded.
     */
    public void downloadAndResizeRasterImage(URI inputUri, String directory, String fileName) {
        if (inputUri==null) {
            logger.error("Either download URL or fileName was not specified or both.");
            return;
        }
        InputStream inputStream = null;
        ImageInputStream imageInputStream = null;
        try {
            URLConnection connection = getUrlConnection(inputUri);
            if (connection==null) {
            	return;
            }
        	
            inputStream = connection.getInputStream();
            imageInputStream = ImageIO.createImageInputStream(inputStream);
            
            Iterator<ImageReader> readers = ImageIO.getImageReaders(imageInputStream);
            // Without a matching reader the method ends silently: no file and no log entry.
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                String formatName = reader.getFormatName();

                // ImageIO.read selects a reader again; the reader above only supplies the format
                // name and is disposed afterwards.
                BufferedImage image = ImageIO.read(imageInputStream);  
                if (image != null) {
                	// Thumbnails fits the image inside the box and keeps its aspect ratio; a 4000
                	// by 2000 image with no dimensions set ends up 3000 by 1500.
                	BufferedImage resizedImage = Thumbnails
                			.of(image)
                			.size(getImageResizeWidthOrMax(), getImageResizeHeightOrMax())
                			.outputQuality(IMAGE_QUALITY)
                			.asBufferedImage()
                			;
                	File f = new File(directory + File.separator + (fileName == null ? getFileName(connection, inputUri) : fileName));
            		// formatName comes from the reader, for example "png" or "JPEG", and is passed
            		// to ImageIO.write unchanged.
            		ImageIO.write(resizedImage, formatName, f);
                }
                reader.dispose();
            }
            inputStream.close();
            
        } catch (IOException e) {
            logger.error(String.format("Failed to download file from [%s]", inputUri.getPath()), e);
        } finally {
            if (imageInputStream!=null) {
                try { imageInputStream.close(); } catch (IOException e) { }
            }
            if (inputStream!=null) {
                try { inputStream.close(); } catch (IOException e) { }
            }
        }
    }
    
    /**
     * Streams the body straight into the target file in chunks, with no decoding or resizing.
     */
    public void downloadFile(URI inputUri, String directory, String fileName) {
        if (inputUri==null) {
            logger.error("Either download URL or fileName was not specified or both.");
            return;
        }
        ReadableByteChannel inChannel = null;
        FileOutputStream outStream = null;
        File f = null;
        try {
            URLConnection connection = getUrlConnection(inputUri);
            if (connection==null) {
            	return;
            }

            f = new File(directory + File.separator + (fileName == null ? getFileName(connection, inputUri) : fileName));
            
            inChannel = Channels.newChannel(connection.getInputStream());
            // FileOutputStream truncates any existing file at this path before the transfer
            // starts.
            outStream = new FileOutputStream(f.getAbsolutePath());
            long transferred;
            // Each call copies at most chunkSize bytes at the given file position and returns the
            // count; once input is exhausted it returns 0 and the loop ends. A body of 2.5 MiB
            // with 1 MiB chunks takes 1, 1, 0.5 and then 0.
            for (long position=0; (transferred = outStream.getChannel().transferFrom(inChannel, position, getChunkSize())) > 0; position += transferred) {
                // Nothing to do here, the transferFrom is taking care of downloading the chunk
            }  
            // Logs the downloadUrl field rather than the inputUri argument.
            logger.debug("Downloaded file {}", this.downloadUrl);
        } catch (IOException e) {
            logger.error(String.format("Failed to download file from [%s]", inputUri.getPath()), e);
            // A transfer that broke off leaves no truncated file that would later count as downloaded
            if (outStream!=null) {
                try { outStream.close(); } catch (IOException e1) { }
                // f is assigned before outStream, so it is set whenever outStream is.
                f.delete();
            }
        } finally {
            if (inChannel!=null) {
                try { inChannel.close(); } catch (IOException e) { }
            }
            if (outStream!=null) {
                try { outStream.close(); } catch (IOException e) { }
            }
        }
    }
    
    /**
     * Follows redirects one hop at a time so each hop is counted and its scheme checked. It
     * returns an open connection whose status was 200; any other final status, including 204, is
     * an IOException. Connect and read timeouts are 15 and 30 seconds per hop.
     */
    private URLConnection getUrlConnection(URI inputUri) throws IOException {
    	HttpURLConnection conn = null;
    	int redirectCounter = -1;
    	URL url = inputUri.toURL();
    	while (true) {
    		redirectCounter++;
    		if (redirectCounter > this.maxRedirects) {
    			throw new IOException("Too many redirects, configured maximum: " + this.maxRedirects);
    		}
    		conn = (HttpURLConnection) url.openConnection();
    		// Automatic redirects are off so the loop below sees every 3xx and applies its own
    		// limit and scheme check.
    		conn.setInstanceFollowRedirects(false);
    		conn.setConnectTimeout(15_000);
    		conn.setReadTimeout(30_000);
    		conn.setRequestProperty("User-Agent", "TransformationService/1.0 (https://www.downloads-team.example/; maintainer@downloads-team.example)");
    		int code = conn.getResponseCode();
    		if (code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_SEE_OTHER || code == 307 || code == 308) {
    			String loc = conn.getHeaderField("Location");
    			if (loc == null) throw new IOException("Redirect without Location");
    			if (loc.startsWith("/")) loc = url.getProtocol() + "://" + url.getAuthority() + loc;
    			url = new URL(url, loc);
    			checkRedirectTarget(url);
    			// Releases the finished hop before the next one is opened.
    			conn.disconnect();
    			continue;
    		}
    		if (code != HttpURLConnection.HTTP_OK) {
    			throw new IOException("HTTP " + code + " from " + url);
    		}
    		return conn;
    	}
    }

    /**
     * Case-insensitive, so "HTTPS" passes, while a redirect to "file:" or "ftp:" raises
     * IOException.
     */
    private static void checkRedirectTarget(URL target) throws IOException {
    	String protocol = target.getProtocol();
    	if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
    		throw new IOException("Unsupported redirect target: " + target);
    	}
    }

    /**
     * Prefers the Content-Disposition name, then the last URL segment, then a random UUID, and
     * lastly adds a size suffix for resized raster images.
     */
    private String getFileName(URLConnection urlConnection, URI inputUri) {
    	if (inputUri==null) {
            logger.error("Either download URL or fileName was not specified or both.");
            return null;
        }
    	
        String remoteFileName = null;
        
        // Try get fileName from HTTP
        String contentDisposition = urlConnection.getHeaderField("Content-Disposition");
        if (contentDisposition != null && contentDisposition.contains("filename=")) {
            // Takes the text after the first "filename="; for attachment; filename="report.pdf"
            // this is "report.pdf" with quotes, which are stripped next.
            remoteFileName = contentDisposition.split("filename=")[1];
            // Only the last path segment is kept so the name cannot leave the target directory
            remoteFileName = new File(remoteFileName.replaceAll("\"", "").trim()).getName();
        }

        // Try get filename from URL (last path segment)
        if (remoteFileName == null) {
        	remoteFileName = inputUri.toString().substring(inputUri.toString().lastIndexOf("/")+1);
        }
        
        
        // Failover: create randomUUID
        if (remoteFileName == null || remoteFileName.length() < 5) {
            // Names under five characters, such as "a.js" or an empty one, are replaced by a UUID,
            // which has no extension.
            remoteFileName = UUID.randomUUID().toString();
        }
        
        // Update name if image is to be resized
        if ((this.getImageResizeHeight()!=null || this.getImageResizeWidth()!=null) && !inputUri.toString().toLowerCase().endsWith(".svg")) {
	        // The suffix puts height before width and "XXX" for an unset dimension: "photo.png"
	        // with height 200 and no width becomes "photo_200xXXX.png". A name without a dot, such
	        // as a UUID, gets ".jpg".
	        int extensionIndex = remoteFileName.lastIndexOf(".");
	        String extension = extensionIndex < 0 ? null : remoteFileName.substring(extensionIndex+1);
	        if (extensionIndex >= 0) {
	        	remoteFileName = remoteFileName.substring(0, extensionIndex);
	        }
	        remoteFileName += "_" + (this.getImageResizeHeight()==null ? "XXX" : this.getImageResizeHeight());
	        remoteFileName += "x" + (this.getImageResizeWidth()==null ? "XXX" : this.getImageResizeWidth());
	        
	        if (extension == null) {
	        	extension = "jpg";
	        }
	        remoteFileName += "." + extension;
        }
        
        return remoteFileName;
    }
}
