/*
 * Adds to Commands a method that runs one command by name on an argument array within an execution
 * context, failing with CommandExecutionException.
 */
package de.norlatro.minf.gtf.commands;

import de.norlatro.minf.gtf.context.ExecutionContext;
import de.norlatro.minf.gtf.exceptions.CommandExecutionException;

public interface CommandDispatcher extends Commands {
	public Object executeDirect(String command, Object[] args, ExecutionContext executionContext) throws CommandExecutionException;
}
