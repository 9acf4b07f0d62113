/*
 * Runs one file command through FileCommandsDispatcher from the command line, with online file
 * commands and PDF commands wired in and an execution context rooted at the working directory. For
 * DOWNLOAD it waits for the background downloads, then reports for each returned target whether
 * that file now exists under the working directory.
 */
package de.norlatro.minf.examples;

import de.norlatro.minf.gtf.context.ExecutionContext;
import de.norlatro.minf.gtf.exceptions.CommandExecutionException;
import de.norlatro.minf.gtf.extensions.file.commands.OnlineFileCommands;
import de.norlatro.minf.gtf.extensions.file.dispatcher.FileCommandsDispatcher;
import de.norlatro.minf.gtf.extensions.tika.commands.PdfCommands;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * 005_file: runs a file command. Arguments: workingDirectory COMMAND [argument ...]; an argument
 * with commas is a list.
 */
public class FileCommandsExample {
	public static void main(String[] args) throws InterruptedException {
		if (args.length < 2) {
			System.err.println("Usage: FileCommandsExample <workingDirectory> <DOWNLOAD|EMBED|METADATA|PDFPARSE> [argument ...]");
			System.exit(1);
		}
		// The anonymous subclass reaches the inherited downloadsExecutor so that main can wait for
		// queued downloads. Shutdown accepts no new tasks but lets queued ones run, and the wait
		// gives up after ten minutes.
		var commands = new OnlineFileCommands() {
			void awaitDownloads() throws InterruptedException {
				downloadsExecutor.shutdown();
				downloadsExecutor.awaitTermination(10, TimeUnit.MINUTES);
			}
		};
		FileCommandsDispatcher dispatcher = new FileCommandsDispatcher();
		dispatcher.setCommands(commands);
		dispatcher.setPdfCommands(new PdfCommands());
		Object[] commandArgs = new Object[args.length-2];
		for (int i=2; i<args.length; i++) {
			// An argument such as a,b becomes the list [a, b], while an argument without a comma
			// stays a String.
			commandArgs[i-2] = args[i].contains(",") ? Arrays.asList(args[i].split(",")) : args[i];
		}
		try {
			Object result = dispatcher.executeDirect(args[1], commandArgs, new ExecutionContext(args[0]));
			if (args[1].equals("DOWNLOAD") && result != null) {
				commands.awaitDownloads();
				for (Object target : (Collection<?>)result) {
					File f = new File(args[0], target.toString());
					System.out.println((f.exists() ? "Downloaded: " : "Not downloaded: ") + f.getPath());
				}
			} else {
				System.out.println(result);
			}
		} catch (CommandExecutionException e) {
			System.err.println(e.getMessage());
			// Exit code 2 marks a failed command, and 1 marks a usage error.
			System.exit(2);
		}
	}
}
