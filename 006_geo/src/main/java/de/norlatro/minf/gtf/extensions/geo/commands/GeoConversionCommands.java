/*
 * Converts coordinates between coordinate reference systems with GeoTools and lists the codes an
 * authority supports. convertArgs takes raw command arguments (source code, target code, then
 * either flat x,y(,z) values or nested collections of them) and turns them into a list of double
 * arrays. That list goes to convertCoordinates, which builds one transform for all entries.
 * Argument problems gather in one CommandArgumentsException through addExceptionArgument, and
 * conversion failures surface as GeoConversionException.
 */
package de.norlatro.minf.gtf.extensions.geo.commands;

import de.norlatro.minf.gtf.commands.BaseCommands;
import de.norlatro.minf.gtf.exceptions.CommandArgumentsException;
import de.norlatro.minf.gtf.extensions.geo.exceptions.GeoConversionException;
import de.norlatro.minf.gtf.extensions.geo.exceptions.InvalidCoordinatesException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.locationtech.jts.geom.Coordinate;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeoConversionCommands extends BaseCommands {
	private static final Logger log = LoggerFactory.getLogger(GeoConversionCommands.class);

	// CONVERT EPSG:4326 EPSG:3857 54.00935013 -30.87072752
	public Object convertArgs(Object[] args) throws CommandArgumentsException, GeoConversionException {
		// Errors are gathered so one exception can report both bad format arguments before it is
		// thrown.
		CommandArgumentsException ex = null;
		if (args == null || args.length < 3) {
			ex = this.addExceptionArgument(ex, 0, "At least three arguments are required for this command, input and output type and at least one coordinate");
		} else {
			
			if (!(args[0] instanceof String)) {
				ex = this.addExceptionArgument(ex, 0, "First argument must be of type String and specify conversion input format (e.g. \"EPSG:4326\")");
			}
			if (!(args[1] instanceof String)) {
				ex = this.addExceptionArgument(ex, 1, "Second argument must be of type String and specify conversion output format (e.g. \"EPSG:4326\")");
			}
			if (ex!=null) {
				throw ex;
			}
			
			List<double[]> result;
			try {
				// isCollectionType from BaseCommands decides the layout: a collection as third
				// argument means coordinate lists, otherwise flat x,y(,z) values.
				if (isCollectionType(args[2])) {
					result = this.convertCoordinateArrays(args);
				} else {
					result = this.convertSimpleCoordinate(ex, args);
				}
				// The shape of the result depends on the count: no coordinates gives null, exactly
				// one gives a bare double[], and two or more give the whole list.
				if (result.isEmpty()) {
					return null;
				}
				if (result.size()!=1) {
					return result;
				}
				return result.get(0);
			} catch (Exception e) {
				// Any failure during parsing or conversion, GeoConversionException included, is
				// reported as an argument error at index 2, so this method does not throw
				// GeoConversionException from this path.
				ex = this.addExceptionArgument(ex,  2, "Failed to parse provided arguments: " + e.getMessage());
			}
		}
		throw ex;
	}

	public Object getSupportedCodesForAuthority(Object[] args) throws CommandArgumentsException, GeoConversionException {
		CommandArgumentsException ex = null;
		if (args == null || args.length != 1) {
			ex = this.addExceptionArgument(ex, 0, "Exactly one argument required specifying the authority");
		} else {
			// The single argument may be of any type, since only its toString value is used as the
			// authority name.
			return this.getSupportedCodesForAuthority(args[0].toString());
		}
		throw ex;
	}
	
	private List<double[]> convertSimpleCoordinate(CommandArgumentsException ex, Object[] args) throws GeoConversionException, CommandArgumentsException {
		// With four arguments, copyOfRange(args, 2, 5) pads the missing z with null, which
		// parseCoord treats as 2D. For example, 54.0 and -30.8 become {54.0, -30.8}. With five
		// arguments the z is parsed.
		if (args.length == 4) {
			return this.convertCoordinates(args[0].toString(), args[1].toString(), parseCoord(Arrays.copyOfRange(args, 2, 5)));
		} else if (args.length == 5) {
			return this.convertCoordinates(args[0].toString(), args[1].toString(), parseCoord(Arrays.copyOfRange(args, 2, 5)));
		}
		// Only reached from convertArgs, where ex is still null at this point, so a new exception
		// is created here.
		throw this.addExceptionArgument(ex, 0, "Providing one coordinate, arguments must be listed as x,y(,z)");
	}
	
	private List<double[]> convertCoordinateArrays(Object[] args) throws GeoConversionException, CommandArgumentsException {
		Collection<Object> coordinateArgs = new ArrayList<>(args.length-2);
		Collections.addAll(coordinateArgs, Arrays.copyOfRange(args, 2, args.length));
		List<double[]> coordinates = this.collectCoordinates(coordinateArgs);
		
		return this.convertCoordinates(args[0].toString(), args[1].toString(), coordinates);
	}
	
	/**
	 * Walks the collections recursively. Empty entries are skipped, and an entry whose first
	 * element is a collection is flattened. Any other entry is parsed as one coordinate, so
	 * [[1,2],[3,4,5]] gives {1,2} and {3,4,5}.
	 */
	private List<double[]> collectCoordinates(Collection<?> args) throws GeoConversionException {
		
		Iterator<?> argsIterator = args.iterator();
		List<double[]> coordinates = new ArrayList<>();
		
		while (argsIterator.hasNext()) {
		
			// ensureCollection from BaseCommands supplies the Collection view of each element.
			Collection<?> cargs = ensureCollection(argsIterator.next());
			if (!cargs.iterator().hasNext()) {
				continue;
			}
			if (this.isCollectionType(cargs.iterator().next())) {
				coordinates.addAll(collectCoordinates(cargs));
				continue;
			}
			coordinates.add(this.parseCoord(cargs.stream().toArray()));
		}
		return coordinates;
	}
	
	/**
	 * Values are read through toString, so numbers and numeric strings both parse. Fewer than two
	 * elements throws ArrayIndexOutOfBoundsException. Any length other than three, or a null third
	 * element, yields x,y only.
	 */
	private double[] parseCoord(Object[] args) {
		double x = Double.parseDouble(args[0].toString());
		double y = Double.parseDouble(args[1].toString());
		if (args.length == 3 && args[2]!=null) {
			
			return new double[] {x, y, Double.parseDouble(args[2].toString())};
		} else {
			return new double[] {x, y};
		}
	}
	
	public List<double[]> convertCoordinates(String fromFormat, String toFormat, double[]... coords) throws GeoConversionException {
		return this.convertCoordinates(fromFormat, toFormat, Arrays.asList(coords));
	}
	public List<double[]> convertCoordinates(String fromFormat, String toFormat, List<double[]> coordsList) throws GeoConversionException {
		List<double[]> result = new ArrayList<>();
		try {
			// One transform is looked up for the whole list, not once per coordinate.
			MathTransform transform = this.getTransform(fromFormat, toFormat);
			for (double[] coord : coordsList) {
				if (coord.length < 2 || coord.length >3) {
					throw new InvalidCoordinatesException(String.format("Invalid coordinate array length %s, must be 2 (x,y) or 3 (x,y,z)", coord.length));
				} else {
					// A 2D input carries NaN as z, and convertAndGetCoordinateArray uses that NaN
					// to return two values again.
					result.add(this.convertAndGetCoordinateArray(transform, new Coordinate(coord[0], coord[1], coord.length==2 ? Double.NaN : coord[2])));
				}
			}
			return result;
		} catch (Exception e) {
			log.error("Failed to execute coordinate conversion: " + e.getMessage());
			throw new GeoConversionException("Conversion of coordinates failed", e);
		}
	}
	
	public double[] convertCoordinate(String fromFormat, String toFormat, double x, double y) throws GeoConversionException {
		// NaN as z makes the result a two-element array.
		return this.convertCoordinate(fromFormat, toFormat, x, y, Double.NaN);
	}
	public double[] convertCoordinate(String fromFormat, String toFormat, double x, double y, double z) throws GeoConversionException {
		try {
			return this.convertAndGetCoordinateArray(this.getTransform(fromFormat, toFormat), new Coordinate(x, y, z));
		} catch (Exception e) {
			log.error("Failed to execute coordinate conversion: " + e.getMessage());
			throw new GeoConversionException("Conversion of coordinate failed", e);
		}
	}
	
	public Set<String> getSupportedAuthorities() {
		// With false, only primary authority names are returned, while
		// getSupportedAuthorityAliases passes true to include aliases.
		return CRS.getSupportedAuthorities(false);
	}
	
	public Set<String> getSupportedAuthorityAliases() {
		return CRS.getSupportedAuthorities(true);
	}
	
	public Set<String> getSupportedCodesForAuthority(String authority) {
		return CRS.getSupportedCodes(authority);
	}
	
	private MathTransform getTransform(String fromFormat, String toFormat) throws FactoryException {
		// Codes such as "EPSG:4326" are decoded through CRS.decode. The lenient flag is false, so
		// a transform lacking datum-shift information fails instead of being approximated.
		return CRS.findMathTransform(CRS.decode(fromFormat), CRS.decode(toFormat), false);
	}
	
	private double[] convertAndGetCoordinateArray(MathTransform transform, Coordinate coordinate) throws TransformException {
		// The coordinate is transformed in place, being passed as both source and destination.
		JTS.transform(coordinate, coordinate, transform);
		if (Double.isNaN(coordinate.getZ())) {
			return new double[] {coordinate.getX(), coordinate.getY()};
		} else {
			return new double[] {coordinate.getX(), coordinate.getY(), coordinate.getZ()};
		}
	}
	
	/**
	 * Creates the exception on first use and appends one indexed error per call. The command name
	 * is always "convert", even when called for the codes lookup.
	 */
	private CommandArgumentsException addExceptionArgument(CommandArgumentsException ex, int index, String message) {
		if (ex == null) {
			ex = new CommandArgumentsException("convert", "Invalid arguments provided");
		}
		ex.addArgumentError(index, message);
		return ex;
	}
}
