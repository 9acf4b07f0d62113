/*
 * Checked exception that keeps the command and the issue text and builds its message from both.
 * Command "sum" with issue "bad arg" gives "Command failed [sum] for source bad arg". The
 * Throwable constructor keeps only source.toString(), not the source as cause.
 */
package de.norlatro.minf.gtf.exceptions;

public class CommandExecutionException extends Exception {
	private static final long serialVersionUID = 3473152253596918698L;
	
	private final String command;
	private final String issue;

	public CommandExecutionException(String command, String issue) {
		super();
		this.command = command;
		this.issue = issue;
	}
	
	public CommandExecutionException(String command, Throwable source) {
		super();
		this.command = command;
		this.issue = source.toString();
	}

	@Override
	public String getMessage() {
		return String.format("Command failed [%s] for source %s", this.command, this.issue);
	}
	
	public String getCommand() {
		return this.command;
	}

	public String getIssue() {
		return issue;
	}
}
