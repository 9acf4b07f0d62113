/*
 * Fetches six gzip-compressed JSON-LD dumps over HTTP into files in the working directory and
 * unpacks each one into a sibling file. Each dataset gets a Download method and an Extract method,
 * and both use the same .gz name: the download writes that file and the extraction reads it. So
 * the Download method for a dataset must finish before its Extract method runs. Download failures
 * reach the caller as IOException, while extraction failures are only logged.
 */
package de.norlatro.minf.gnd;

import de.norlatro.minf.core.wrapper.utils.CompressionUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Downloader {
	/**
	 * One logger is shared by both helpers, so every download and extraction message comes from
	 * this class.
	 */
	private static final Logger log = LoggerFactory.getLogger(Downloader.class);
	
	/**
	 * Each dataset has three constants: the source URL, the archive name to download to, and the
	 * extracted name. The GZ_ name ties the two steps together.
	 */
	public static final String GEOGRAFIKUM_URL = "https://data.dnb.de/opendata/authorities-gnd-geografikum_lds.jsonld.gz";
	public static final String GZ_GEOGRAFIKUM_FILENAME = "geografikum.jsonld.gz";
	public static final String JSONLD_GEOGRAFIKUM_FILENAME = "geografikum.jsonld";
	
	public static final String KOERPERSCHAFT_URL = "https://data.dnb.de/opendata/authorities-gnd-koerperschaft_lds.jsonld.gz";
	public static final String GZ_KOERPERSCHAFT_FILENAME = "koerperschaft.jsonld.gz";
	public static final String JSONLD_KOERPERSCHAFT_FILENAME = "koerperschaft.jsonld";
	
	public static final String PERSON_URL = "https://data.dnb.de/opendata/authorities-gnd-person_lds.jsonld.gz";
	public static final String GZ_PERSON_FILENAME = "person.jsonld.gz";
	public static final String JSONLD_PERSON_FILENAME = "person.jsonld";
	
	public static final String WERK_URL = "https://data.dnb.de/opendata/authorities-gnd-werk_lds.jsonld.gz";
	public static final String GZ_WERK_FILENAME = "werk.jsonld.gz";
	public static final String JSONLD_WERK_FILENAME = "werk.jsonld";
	
	public static final String SACHBEGRIFF_URL = "https://data.dnb.de/opendata/authorities-gnd-sachbegriff_lds.jsonld.gz";
	public static final String GZ_SACHBEGRIFF_FILENAME = "sachbegriff.jsonld.gz";
	public static final String JSONLD_SACHBEGRIFF_FILENAME = "sachbegriff.jsonld";
	
	public static final String KONGRESS_URL = "https://data.dnb.de/opendata/authorities-gnd-kongress_lds.jsonld.gz";
	public static final String GZ_KONGRESS_FILENAME = "kongress.jsonld.gz";
	public static final String JSONLD_KONGRESS_FILENAME = "kongress.jsonld";
	
	/**
	 * Nothing is caught here, so a failed connection or write throws to the caller.
	 */
	public static void DownloadGeografikum() throws IOException {
		DownloadFile(GEOGRAFIKUM_URL, GZ_GEOGRAFIKUM_FILENAME);
	}
	/**
	 * Reads the archive written by DownloadGeografikum. If it is missing, the error is only logged
	 * and no exception reaches the caller.
	 */
	public static void ExtractGeografikumFile() {
		ExtractFile(GZ_GEOGRAFIKUM_FILENAME, JSONLD_GEOGRAFIKUM_FILENAME);
	}
	
	public static void DownloadKoerperschaft() throws IOException {
		DownloadFile(KOERPERSCHAFT_URL, GZ_KOERPERSCHAFT_FILENAME);
	}
	public static void ExtractKoerperschaftFile() {
		ExtractFile(GZ_KOERPERSCHAFT_FILENAME, JSONLD_KOERPERSCHAFT_FILENAME);
	}
	
	public static void DownloadPerson() throws IOException {
		DownloadFile(PERSON_URL, GZ_PERSON_FILENAME);
	}
	public static void ExtractPersonFile() {
		ExtractFile(GZ_PERSON_FILENAME, JSONLD_PERSON_FILENAME);
	}

	public static void DownloadWerk() throws IOException {
		DownloadFile(WERK_URL, GZ_WERK_FILENAME);
	}
	public static void ExtractWerkFile() {
		ExtractFile(GZ_WERK_FILENAME, JSONLD_WERK_FILENAME);
	}
	
	public static void DownloadSachbegriff() throws IOException {
		DownloadFile(SACHBEGRIFF_URL, GZ_SACHBEGRIFF_FILENAME);
	}
	public static void ExtractSachbegriffFile() {
		ExtractFile(GZ_SACHBEGRIFF_FILENAME, JSONLD_SACHBEGRIFF_FILENAME);
	}
	
	public static void DownloadKongress() throws IOException {
		DownloadFile(KONGRESS_URL, GZ_KONGRESS_FILENAME);
	}
	public static void ExtractKongressFile() {
		ExtractFile(GZ_KONGRESS_FILENAME, JSONLD_KONGRESS_FILENAME);
	}
	
	/**
	 * Both arguments are passed through unchecked. Any URL that java.net.URL can open works, and
	 * the name may be any relative or absolute path.
	 */
	public static void DownloadFile(String url, String filename) throws IOException {
		log.info("Downloading " + url);
		// The name is resolved against the working directory, and an existing file of that name is
		// overwritten. Both streams are closed, also when the transfer fails.
		try (FileOutputStream fos = new FileOutputStream(filename); ReadableByteChannel in = Channels.newChannel(new URL(url).openStream())) {
			// Writing starts at position 0. Long.MAX_VALUE is only an upper bound on the byte
			// count, so no real response is cut short by it.
			fos.getChannel().transferFrom(in, 0, Long.MAX_VALUE);
		}
	}
	
	/**
	 * Returns normally even when extraction fails, so a caller cannot tell success from failure
	 * without checking the output file.
	 */
	public static void ExtractFile(String gzFilename, String jsonldFilename) {
		log.info("Extracting \"" + gzFilename + "\" as \"" + jsonldFilename + "\"");
		try {
			CompressionUtils.extractGZipFile(gzFilename, jsonldFilename);
		} catch (IOException e) {
			// The stack trace is attached to the log entry, and execution then continues as if
			// extraction had succeeded.
			log.error("Could not extract " + gzFilename, e);
		}
	}
}
