/*
 * Routes geo command names to two helpers: SIMPLEREVERSE goes to the injected SimpleGeoCommands,
 * while CONVERT and CONVERSIONCODES go to a GeoConversionCommands created with the dispatcher. Any
 * exception a helper throws is logged and rewrapped as a CommandExecutionException, and names that
 * match no branch fail as unknown.
 */
package de.norlatro.minf.gtf.extensions.geo.commands;

import de.norlatro.minf.gtf.commands.BaseCommands;
import de.norlatro.minf.gtf.commands.CommandDispatcher;
import de.norlatro.minf.gtf.context.ExecutionContext;
import de.norlatro.minf.gtf.exceptions.CommandExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeoCommandsDispatcher extends BaseCommands implements CommandDispatcher {
	private static final Logger log = LoggerFactory.getLogger(GeoCommandsDispatcher.class);

	/**
	 * Only set through setSimple, so it must be set before a SIMPLEREVERSE call; otherwise the
	 * null dereference is caught and reported as a failed command.
	 */
	private SimpleGeoCommands simple;
	private GeoConversionCommands convert = new GeoConversionCommands();

	@Override
	public Object executeDirect(String command, Object[] args, ExecutionContext executionContext) throws CommandExecutionException {
		try {
			if (command.equals("SIMPLEREVERSE")) {
				return this.simple.fetchCityAsStringFromLatLng(args);
			} else if (command.equals("CONVERT")) {
				return this.convert.convertArgs(args);
			} else if (command.equals("CONVERSIONCODES")) {
				return this.convert.getSupportedCodesForAuthority(args);
			}
		} catch (Exception e) {
			log.error("Failed to execute command " + command, e);
			throw new CommandExecutionException(command, e);
		}
		// Reached only when no branch returned, because every matching branch returns or throws
		// inside the try.
		throw new CommandExecutionException(command, "Unknown command specified");
	}

	

	public SimpleGeoCommands getSimple() {
		return simple;
	}
	public void setSimple(SimpleGeoCommands simple) {
		this.simple = simple;
	}
	public GeoConversionCommands getConvert() {
		return convert;
	}
}
