/*
 * Routes named file commands from the framework to OnlineFileCommands or PdfCommands, after
 * checking the argument count for each command. The working directory comes from the execution
 * context and is passed to every command, and a null first argument yields null without calling
 * the command. Errors other than CommandExecutionException are wrapped with the command name.
 */
package de.norlatro.minf.gtf.extensions.file.dispatcher;

import de.norlatro.minf.gtf.commands.BaseCommands;
import de.norlatro.minf.gtf.commands.CommandDispatcher;
import de.norlatro.minf.gtf.context.ExecutionContext;
import de.norlatro.minf.gtf.exceptions.CommandExecutionException;
import de.norlatro.minf.gtf.extensions.file.commands.OnlineFileCommands;
import de.norlatro.minf.gtf.extensions.tika.commands.PdfCommands;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.tika.exception.TikaException;
import org.xml.sax.SAXException;

public class FileCommandsDispatcher extends BaseCommands implements CommandDispatcher {
	/**
	 * Both collaborators are set through setters and must be set before executeDirect routes to
	 * them.
	 */
	private OnlineFileCommands commands;
	private PdfCommands pdfCommands;

	
	public OnlineFileCommands getCommands() {
		return this.commands;
	}
	
	public void setCommands(OnlineFileCommands commands) {
		this.commands = commands;
	}
	
	public PdfCommands getPdfCommands() {
		return pdfCommands;
	}

	public void setPdfCommands(PdfCommands pdfCommands) {
		this.pdfCommands = pdfCommands;
	}
	

	@Override
	public Object executeDirect(String command, Object[] args, ExecutionContext executionContext) throws CommandExecutionException {
		// A null context leaves the working directory null.
		String workingDir = executionContext == null ? null : executionContext.getWorkingDir();
		try {
			// Command names are matched exactly and case-sensitively; a null command throws
			// NullPointerException, which the generic catch below wraps.
			if (command.equals("DOWNLOAD")) {			
				return this.dispatchDownload(args, workingDir);
			} else if (command.equals("EMBED")) {
				return this.dispatchEmbed(args, workingDir);
			} else if (command.equals("METADATA")) {
				return this.dispatchMetadata(args, workingDir);
			} else if (command.equals("PDFPARSE")) {
				return this.dispatchPdfParse(args, workingDir);
			}
		} catch (CommandExecutionException e) {
			// Rethrown as is so argument errors keep their own message instead of being wrapped
			// again.
			throw e;	
		} catch (Exception e) {
			throw new CommandExecutionException(command, e);
		}
		
		// Reached only when no command name matched.
		throw new CommandExecutionException(command, "Unknown command specified");
	}

	private Object dispatchMetadata(Object[] args, String workingDir) throws CommandExecutionException, IOException, SAXException, TikaException {
		if (!this.ensureCollectionSize(args, 1, 2)) {
			throw new CommandExecutionException("METADATA", "Argument count must be 1 or 2: path and metadata field");
		}
		if (args[0] == null) {
			return null;
		}
		// The second argument, if present, selects one metadata field; otherwise every field is
		// returned.
		return this.commands.getMetadata(this.ensureCollection(args[0]), args.length > 1 ? args[1] : null, workingDir);
	}
	
	private Object dispatchDownload(Object[] args, String workingDir) throws CommandExecutionException {
		if (!this.ensureCollectionSize(args, 2, 3)) {
			throw new CommandExecutionException("DOWNLOAD", "Argument count must be 2 or 3: source and target path (required), cache maximum age (optional)");
		}
		// Either list missing makes the whole command return null.
		if (args[0] == null || args[1] == null) {
			return null;
		}
		// The optional third argument is the cache maximum age, in seconds or as an ISO 8601
		// period.
		return this.commands.downloadFile(this.ensureCollection(args[0]), this.ensureCollection(args[1]), args.length > 2 ? args[2] : null, workingDir);
	}
	
	private Object dispatchEmbed(Object[] args, String workingDir) throws CommandExecutionException, URISyntaxException, IOException {
		if (!this.ensureCollectionSize(args, 1, 2)) {
			throw new CommandExecutionException("EMBED", "Argument count must be 1 or 2: source path (required), cache maximum age (optional)");
		}
		if (args[0] == null) {
			return null;
		}
		// Returns the downloaded texts, following the cache age rules of syncFileToString.
		return this.commands.syncFileToString(this.ensureCollection(args[0]), args.length > 1 ? args[1] : null, workingDir);
	}
	
	private Object dispatchPdfParse(Object[] args, String workingDir) throws CommandExecutionException, URISyntaxException, IOException {
		if (!this.ensureCollectionSize(args, 1, 2)) {
			throw new CommandExecutionException("PDFPARSE", "Argument count must be 1 or 2: source path (required), cache maximum age (optional)");
		}
		if (args[0] == null) {
			return null;
		}
		// Same argument shape as EMBED but handled by PdfCommands.
		return this.pdfCommands.syncFileToString(this.ensureCollection(args[0]), args.length > 1 ? args[1] : null, workingDir);
	}	
}
