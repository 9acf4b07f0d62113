/*
 * Collects numbered argument errors for a failed command and appends them to the base message, so
 * one exception can report several bad arguments.
 */
package de.norlatro.minf.gtf.exceptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The message also lists each argument error, in the order they were added.
 */
public class CommandArgumentsException extends CommandExecutionException {
	private static final long serialVersionUID = -5013263727367208744L;

	private final List<String> argumentErrors = new ArrayList<>();

	public CommandArgumentsException(String command, String issue) {
		super(command, issue);
	}

	public void addArgumentError(int index, String message) {
		// The index is stored as given and never sorted, so adding 2 and then 0 lists "argument 2"
		// before "argument 0".
		argumentErrors.add(String.format("argument %d: %s", index, message));
	}

	@Override
	public String getMessage() {
		StringBuilder message = new StringBuilder(super.getMessage());
		argumentErrors.forEach(error -> message.append("; ").append(error));
		return message.toString();
	}
}
