/*
 * Checked exception for a failed coordinate conversion, usually wrapping the GeoTools or argument
 * error as its cause. Every constructor passes straight through to Exception.
 */
package de.norlatro.minf.gtf.extensions.geo.exceptions;

public class GeoConversionException extends Exception {
	private static final long serialVersionUID = 8341731924329009557L;
	
	public GeoConversionException() {
		super();
	}

	public GeoConversionException(String message) {
		super(message);
	}

	public GeoConversionException(String message, Throwable cause) {
		super(message, cause);
	}

	public GeoConversionException(Throwable cause) {
		super(cause);
	}

	protected GeoConversionException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
