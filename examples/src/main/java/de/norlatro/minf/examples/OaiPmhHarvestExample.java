/*
 * Harvests records from an OAI-PMH endpoint with OaiPmhHarvestingService, printing each progress
 * event the service reports through its listener, and then lists the files in the crawl directory
 * in sorted order.
 */
package de.norlatro.minf.examples;

import de.norlatro.minf.processing.listener.ProcessingListener;
import de.norlatro.minf.processing.service.online.OaiPmhHarvestingService;

import java.io.File;
import java.util.Arrays;
import java.util.UUID;

/**
 * 008_online: harvests ListRecords from an OAI-PMH endpoint. Arguments: url metadataPrefix
 * crawlDirectory [set]
 */
public class OaiPmhHarvestExample {
	public static void main(String[] args) {
		if (args.length < 3) {
			System.err.println("Usage: OaiPmhHarvestExample <url> <metadataPrefix> <crawlDirectory> [set]");
			System.exit(1);
		}
		// mkdirs also creates missing parent folders and does nothing when the directory already
		// exists.
		new File(args[2]).mkdirs();
		OaiPmhHarvestingService service = new OaiPmhHarvestingService();
		service.setUrl(args[0]);
		service.setPrefix(args[1]);
		service.setCrawlDir(args[2]);
		service.setSet(args.length > 3 ? args[3] : null);
		// A limit of three errors is passed on to the service.
		service.setMaxErrors(3);
		service.setListener(new ProcessingListener() {
			@Override
			public void start(UUID uuid) { System.out.println("started " + uuid); }
			@Override
			public void updateSize(UUID uuid, long size) { System.out.println("list size " + size); }
			@Override
			public void processed(UUID uuid, long processed) { System.out.println("records processed " + processed); }
			@Override
			public void finished(UUID uuid) { System.out.println("finished"); }
			@Override
			public void error(UUID uuid) { System.out.println("ended with an error"); }
		});
		// run is called on the main thread itself rather than on a new thread.
		service.run();
		String[] files = new File(args[2]).list();
		Arrays.sort(files);
		System.out.println("Files in " + args[2] + ": " + String.join(" ", files));
	}
}
