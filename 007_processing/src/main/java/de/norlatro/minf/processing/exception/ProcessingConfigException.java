/*
 * Checked exception for output or processing setup that is missing or invalid.
 */
package de.norlatro.minf.processing.exception;

public class ProcessingConfigException extends Exception {
	private static final long serialVersionUID = -2712806387734616035L;

	public ProcessingConfigException(String message) {
		super(message);
	}
}
