/*
 * Drives GeoCommandsDispatcher through executeDirect using command names and raw arguments. It
 * checks conversion between EPSG:4326 and EPSG:3857, the listing of authority codes, and reverse
 * geocoding against a local ReverseGeocodingStub. It also checks the issue texts of rejected
 * calls. Arguments mix strings, numbers and nested lists to show that each form is accepted. The
 * reverse geocoding test installs a SimpleGeoCommands pointed at the stub's port before calling
 * it.
 */
package de.norlatro.minf.gtf.extensions.geo.commands;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norlatro.minf.gtf.exceptions.CommandExecutionException;
import de.norlatro.minf.gtf.extensions.geo.exceptions.GeoConversionException;
import de.norlatro.minf.gtf.extensions.geo.exceptions.InvalidCoordinatesException;
import de.norlatro.minf.stubs.ReverseGeocodingStub;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class GeoCommandsDispatcherTest {
	private final GeoCommandsDispatcher dispatcher = new GeoCommandsDispatcher();

	/**
	 * Every test goes through this helper, which passes null as the third executeDirect argument.
	 */
	private Object run(String command, Object... args) throws CommandExecutionException {
		return dispatcher.executeDirect(command, args, null);
	}

	@Test
	void convertsPointsBetweenSystemsAndBack() throws Exception {
		// Two values give a two-element result, and numeric strings are accepted: the second input
		// value, -30.87072752, comes back first as -3436513.67.
		double[] mercator = (double[])run("CONVERT", "EPSG:4326", "EPSG:3857", "54.00935013", "-30.87072752");
		assertEquals(2, mercator.length);
		assertEquals(-3436513.67, mercator[0], 0.01);
		assertEquals(7171927.30, mercator[1], 0.01);
		// Converting back must return the original pair within 1e-8.
		assertArrayEquals(new double[] { 54.00935013, -30.87072752 }, (double[])run("CONVERT", "EPSG:3857", "EPSG:4326", mercator[0], mercator[1]), 1e-8);

		// A third value comes back unchanged as the third element (250.0), and it survives the
		// round trip as well.
		double[] withHeight = (double[])run("CONVERT", "EPSG:4326", "EPSG:3857", 49.89, 10.89, 250.0);
		assertEquals(3, withHeight.length);
		assertEquals(250.0, withHeight[2], 1e-9);
		assertArrayEquals(new double[] { 49.89, 10.89, 250.0 }, (double[])run("CONVERT", "EPSG:3857", "EPSG:4326", withHeight[0], withHeight[1], withHeight[2]), 1e-8);

		@SuppressWarnings("unchecked")
		List<double[]> points = (List<double[]>)run("CONVERT", "EPSG:4326", "EPSG:3857", List.of(List.of(0, 0), List.of(List.of("49.89", 10.89), List.of(1.0, 2.0))));
		// Nested lists are flattened: [0,0] plus the two inner pairs gives three points.
		assertEquals(3, points.size());
		assertArrayEquals(new double[] { 0, 0 }, points.get(0), 1e-6);
		// The second point's 10.89 becomes about 1212269.25, which shows the string "49.89" was
		// also parsed.
		assertEquals(1212269.25, points.get(1)[0], 0.01);
		@SuppressWarnings("unchecked")
		List<double[]> back = (List<double[]>)run("CONVERT", "EPSG:3857", "EPSG:4326", points.get(1), List.of(points.get(2)[0], points.get(2)[1]));
		assertArrayEquals(new double[] { 49.89, 10.89 }, back.get(0), 1e-8);
		assertArrayEquals(new double[] { 1.0, 2.0 }, back.get(1), 1e-8);
	}

	@Test
	void listsCodesOfAuthority() throws Exception {
		// The codes are returned without the authority prefix, for example "4326".
		Set<?> codes = (Set<?>)run("CONVERSIONCODES", "EPSG");
		assertTrue(codes.contains("4326") && codes.contains("3857"));
		// An unknown authority yields an empty set rather than an error.
		assertTrue(((Set<?>)run("CONVERSIONCODES", "NOAUTHORITY")).isEmpty());
		assertTrue(dispatcher.getConvert().getSupportedAuthorities().contains("EPSG"));
	}

	@Test
	void reverseGeocodesCity() throws Exception {
		// Port 0 lets the stub pick a free port, which start() returns.
		ReverseGeocodingStub stub = new ReverseGeocodingStub(0);
		int port = stub.start();
		try {
			SimpleGeoCommands simple = new SimpleGeoCommands();
			simple.setBaseUrl("http://127.0.0.1:" + port);
			// Replaces the dispatcher's simple-command object, so SIMPLEREVERSE is sent to the
			// stub's URL.
			dispatcher.setSimple(simple);
			assertEquals("Bamberg", run("SIMPLEREVERSE", 49.9, "10.87"));
			assertEquals("Würzburg", run("SIMPLEREVERSE", "49.78", 9.95));
			CommandExecutionException e = assertThrows(CommandExecutionException.class, () -> run("SIMPLEREVERSE", "north", "east"));
			// Both argument errors are joined into one issue text, in argument order.
			assertTrue(e.getIssue().contains("argument 0: Latitude must be a number; argument 1: Longitude must be a number"));
			// A single argument is refused by the count check.
			assertThrows(CommandExecutionException.class, () -> run("SIMPLEREVERSE", 49.9));
		} finally {
			// The stub is stopped even when an assertion fails.
			stub.stop();
		}
	}

	@Test
	void refusesInvalidArguments() {
		// Fewer than three arguments are refused before any conversion is tried.
		CommandExecutionException tooFew = assertThrows(CommandExecutionException.class, () -> run("CONVERT", "EPSG:4326", "EPSG:3857"));
		assertTrue(tooFew.getIssue().contains("At least three arguments"));
		// Integer codes in place of strings fail at both of the first two positions within one
		// exception.
		CommandExecutionException types = assertThrows(CommandExecutionException.class, () -> run("CONVERT", 4326, 3857, 1.0, 2.0));
		assertTrue(types.getIssue().contains("argument 0: First argument") && types.getIssue().contains("argument 1: Second argument"));
		// An unknown code surfaces as a conversion failure in the issue text.
		CommandExecutionException unknown = assertThrows(CommandExecutionException.class, () -> run("CONVERT", "EPSG:999999", "EPSG:3857", 1.0, 2.0));
		assertTrue(unknown.getIssue().contains("Conversion of coordinates failed"));
		// A single coordinate value cannot form an x,y pair.
		CommandExecutionException oneValue = assertThrows(CommandExecutionException.class, () -> run("CONVERT", "EPSG:4326", "EPSG:3857", 1.0));
		assertTrue(oneValue.getIssue().contains("arguments must be listed as x,y(,z)"));
		// Called directly, the convert object throws GeoConversionException with
		// InvalidCoordinatesException as its cause, not the command exception.
		GeoConversionException length = assertThrows(GeoConversionException.class, () -> dispatcher.getConvert().convertCoordinates("EPSG:4326", "EPSG:3857", new double[] { 1 }));
		assertInstanceOf(InvalidCoordinatesException.class, length.getCause());
		assertTrue(assertThrows(CommandExecutionException.class, () -> run("CONVERSIONCODES")).getIssue().contains("Exactly one argument"));
		// REVERSE is rejected as an unknown command, unlike SIMPLEREVERSE.
		CommandExecutionException command = assertThrows(CommandExecutionException.class, () -> run("REVERSE", 1, 2));
		assertEquals("Unknown command specified", command.getIssue());
	}
}
