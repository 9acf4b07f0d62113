package de.norlatro.minf.gtf.exceptions;

import java.util.Map;
import java.util.TreeMap;

/**
 * The message also lists each argument error, by argument index.
 */
public class CommandArgumentsException extends CommandExecutionException {
	private static final long serialVersionUID = -5013263727367208744L;

	private final Map<Integer, String> argumentErrors = new TreeMap<>();

	public CommandArgumentsException(String command, String issue) {
		super(command, issue);
	}

	public void addArgumentError(int index, String message) {
		argumentErrors.put(index, message);
	}

	@Override
	public String getMessage() {
		StringBuilder message = new StringBuilder(super.getMessage());
		argumentErrors.forEach((index, error) -> message.append(String.format("; argument %d: %s", index, error)));
		return message.toString();
	}
}
