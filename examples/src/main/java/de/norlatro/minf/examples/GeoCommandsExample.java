/*
 * Runs one geo command through GeoCommandsDispatcher, with SimpleGeoCommands pointed at the given
 * reverse geocoding base URL. Arguments containing commas become string lists. The result is
 * printed by shape: a double array as one point, the CONVERSIONCODES collection as its size and
 * first ten codes, and any other collection as one point per line.
 */
package de.norlatro.minf.examples;

import de.norlatro.minf.gtf.exceptions.CommandExecutionException;
import de.norlatro.minf.gtf.extensions.geo.commands.GeoCommandsDispatcher;
import de.norlatro.minf.gtf.extensions.geo.commands.SimpleGeoCommands;

import java.util.Arrays;
import java.util.Collection;

/**
 * 006_geo: runs a geo command. Arguments: reverseGeocodingBaseUrl COMMAND [argument ...]; an
 * argument with commas is a list, e.g. one point x,y.
 */
public class GeoCommandsExample {
	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("Usage: GeoCommandsExample <reverseGeocodingBaseUrl> <CONVERT|CONVERSIONCODES|SIMPLEREVERSE> [argument ...]");
			System.exit(1);
		}
		SimpleGeoCommands simple = new SimpleGeoCommands();
		simple.setBaseUrl(args[0]);
		GeoCommandsDispatcher dispatcher = new GeoCommandsDispatcher();
		dispatcher.setSimple(simple);
		Object[] commandArgs = new Object[args.length-2];
		for (int i=2; i<args.length; i++) {
			commandArgs[i-2] = args[i].contains(",") ? Arrays.asList(args[i].split(",")) : args[i];
		}
		try {
			Object result = dispatcher.executeDirect(args[1], commandArgs, null);
			// Order matters here. The CONVERSIONCODES name check must come before the general
			// collection branch, which casts every element to double[].
			if (result instanceof double[]) {
				System.out.println(Arrays.toString((double[])result));
			} else if (args[1].equals("CONVERSIONCODES")) {
				Collection<?> codes = (Collection<?>)result;
				System.out.println(codes.size() + " codes, e.g. " + codes.stream().limit(10).toList());
			} else if (result instanceof Collection) {
				((Collection<?>)result).forEach(c -> System.out.println(Arrays.toString((double[])c)));
			} else {
				System.out.println(result);
			}
		} catch (CommandExecutionException e) {
			System.err.println(e.getMessage());
			System.exit(2);
		}
	}
}
