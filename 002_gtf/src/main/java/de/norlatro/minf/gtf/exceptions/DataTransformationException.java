/*
 * Checked exception that carries only a message, raised when data cannot be transformed.
 */
package de.norlatro.minf.gtf.exceptions;

public class DataTransformationException extends Exception {
	private static final long serialVersionUID = -2315860914093117527L;

	public DataTransformationException(String message) {
		super(message);
	}
}
