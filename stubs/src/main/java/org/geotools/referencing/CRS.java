/*
 * Stand-in for GeoTools (not served by Maven Central): decodes reference systems such as
 * "EPSG:4326" and finds transforms between them with proj4j, whose registry files list the codes
 * of each authority.
 */
package org.geotools.referencing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.operation.MathTransform;

public final class CRS {
	private static final String[] AUTHORITIES = { "EPSG", "ESRI", "NAD27", "NAD83", "WORLD" };
	private static final Pattern CODE_LINE = Pattern.compile("^<([^>]+)>");
	private static final CRSFactory CRS_FACTORY = new CRSFactory();
	private static final CoordinateTransformFactory TRANSFORM_FACTORY = new CoordinateTransformFactory();

	private CRS() {}

	public static CoordinateReferenceSystem decode(String code) throws FactoryException {
		try {
			return CRS_FACTORY.createFromName(code);
		} catch (RuntimeException e) {
			// For an unknown code GeoTools throws NoSuchAuthorityCodeException, a subclass of
			// FactoryException, but this stub throws a plain FactoryException.
			throw new FactoryException("Unknown reference system " + code, e);
		}
	}

	/**
	 * proj4j has no datum-shift accuracy setting, so lenient changes nothing.
	 */
	public static MathTransform findMathTransform(CoordinateReferenceSystem source, CoordinateReferenceSystem target, boolean lenient) throws FactoryException {
		try {
			return new MathTransform(TRANSFORM_FACTORY.createTransform(source, target), isLatitudeFirst(source), isLatitudeFirst(target));
		} catch (RuntimeException e) {
			throw new FactoryException("No transform from " + source + " to " + target, e);
		}
	}

	/**
	 * proj4j knows no aliases, so both calls give the same authorities.
	 */
	public static Set<String> getSupportedAuthorities(boolean returnAliases) {
		return new TreeSet<>(Set.of(AUTHORITIES));
	}

	public static Set<String> getSupportedCodes(String authority) {
		Set<String> codes = new TreeSet<>();
		InputStream registry = CRS.class.getResourceAsStream("/proj4/nad/" + authority.toLowerCase(Locale.ROOT));
		if (registry == null) {
			return codes;
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(registry, StandardCharsets.UTF_8))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				Matcher m = CODE_LINE.matcher(line);
				if (m.find() && !m.group(1).isEmpty()) {
					codes.add(m.group(1));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Failed to read the codes of " + authority, e);
		}
		return codes;
	}

	private static boolean isLatitudeFirst(CoordinateReferenceSystem crs) {
		// Here only geographic EPSG systems count as latitude first, and no hint can change that;
		// GeoTools takes axis order from the EPSG database and lets the forceXY hint switch it to
		// longitude first.
		return crs.getName().toUpperCase(Locale.ROOT).startsWith("EPSG:") && Boolean.TRUE.equals(crs.isGeographic());
	}
}
