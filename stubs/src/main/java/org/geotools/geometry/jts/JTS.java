/*
 * Stand-in for GeoTools (not served by Maven Central): transforms JTS coordinates.
 */
package org.geotools.geometry.jts;

import org.locationtech.jts.geom.Coordinate;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

public final class JTS {
	private JTS() {}

	public static Coordinate transform(Coordinate source, Coordinate target, MathTransform transform) throws TransformException {
		return transform.transform(source, target == null ? new Coordinate() : target);
	}
}
