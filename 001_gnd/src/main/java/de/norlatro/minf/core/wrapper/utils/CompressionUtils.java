/*
 * Unpacks a gzip file into another file by streaming the decompressed bytes across, and passes any
 * IOException from either file to the caller.
 */
package de.norlatro.minf.core.wrapper.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public class CompressionUtils {
	private CompressionUtils() {}

	public static void extractGZipFile(String gzFilename, String outFilename) throws IOException {
		// The gzip header is read as soon as the input opens, so input that is not gzip fails
		// before the output file is created.
		try (InputStream in = new GZIPInputStream(new FileInputStream(gzFilename));
				OutputStream out = new FileOutputStream(outFilename)) {
			in.transferTo(out);
		}
	}
}
