/*
 * Stand-in for GeoTools (not served by Maven Central): the exception of a reference system that
 * can't be decoded or transformed.
 */
package org.opengis.referencing;

public class FactoryException extends Exception {
	private static final long serialVersionUID = -3137441962410848218L;

	public FactoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
