/*
 * Stand-in for GeoTools (not served by Maven Central): the exception of a coordinate that can't be
 * transformed.
 */
package org.opengis.referencing.operation;

public class TransformException extends Exception {
	private static final long serialVersionUID = 5618932146581960233L;

	public TransformException(String message, Throwable cause) {
		super(message, cause);
	}
}
