/*
 * A checked exception that carries only a message and no cause.
 */
package de.norlatro.minf.processing.exception;

public class ResourceProcessingException extends Exception {
	private static final long serialVersionUID = 4781658466930451128L;

	public ResourceProcessingException(String message) {
		super(message);
	}
}
