/*
 * Checked exception that carries only a message, for geographic data that fails to parse.
 */
package de.norlatro.minf.gtf.extensions.clariah.geo.exception;

public class GeoParseException extends Exception {
	private static final long serialVersionUID = 6270532640478542716L;

	public GeoParseException(String message) {
		super(message);
	}
}
