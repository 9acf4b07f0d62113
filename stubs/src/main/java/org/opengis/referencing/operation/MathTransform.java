/*
 * Stand-in for GeoTools (not served by Maven Central): a transformation between two reference
 * systems, done by proj4j. Geographic EPSG systems take and give latitude first.
 */
package org.opengis.referencing.operation;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.ProjCoordinate;

public class MathTransform {
	private final CoordinateTransform transform;
	private final boolean sourceLatitudeFirst;
	private final boolean targetLatitudeFirst;

	public MathTransform(CoordinateTransform transform, boolean sourceLatitudeFirst, boolean targetLatitudeFirst) {
		this.transform = transform;
		this.sourceLatitudeFirst = sourceLatitudeFirst;
		this.targetLatitudeFirst = targetLatitudeFirst;
	}

	/**
	 * The GeoTools interface transforms DirectPosition objects and double arrays; this stub class
	 * instead transforms one JTS coordinate, writing into target.
	 */
	public Coordinate transform(Coordinate source, Coordinate target) throws TransformException {
		boolean is3d = !Double.isNaN(source.getZ());
		ProjCoordinate in = sourceLatitudeFirst ? new ProjCoordinate(source.getY(), source.getX()) : new ProjCoordinate(source.getX(), source.getY());
		if (is3d) {
			in.z = source.getZ();
		}
		ProjCoordinate out = new ProjCoordinate();
		try {
			transform.transform(in, out);
		} catch (RuntimeException e) {
			throw new TransformException("Failed to transform " + source, e);
		}
		target.setX(targetLatitudeFirst ? out.y : out.x);
		target.setY(targetLatitudeFirst ? out.x : out.y);
		target.setZ(is3d ? out.z : Double.NaN);
		return target;
	}
}
