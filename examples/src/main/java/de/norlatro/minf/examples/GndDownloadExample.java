/*
 * Downloads the gzip file at the URL to the output path with .gz appended, extracts it into the
 * output file, and reports whether that file exists.
 */
package de.norlatro.minf.examples;

import de.norlatro.minf.gnd.Downloader;

import java.io.File;
import java.io.IOException;

/**
 * 001_gnd: downloads a gzip file and extracts it. Arguments: url outputFile
 */
public class GndDownloadExample {
	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("Usage: GndDownloadExample <url> <outputFile>");
			System.exit(1);
		}
		String gzFilename = args[1] + ".gz";
		Downloader.DownloadFile(args[0], gzFilename);
		Downloader.ExtractFile(gzFilename, args[1]);
		File out = new File(args[1]);
		System.out.println(out.exists() ? "Written: " + out.getAbsolutePath() : "Nothing written");
	}
}
