/*
 * A GeoConversionException for coordinate input that cannot be converted, carrying a message only.
 */
package de.norlatro.minf.gtf.extensions.geo.exceptions;

public class InvalidCoordinatesException extends GeoConversionException {
	private static final long serialVersionUID = -6010460958934853424L;

	public InvalidCoordinatesException(String message) {
		super(message);
	}
}
