package de.norlatro.minf.processing.service.online;

/**
 * A fatal exception ends the harvest at once; others count against its error budget.
 */
public class OaiPmhHarvestingException extends Exception {
	private static final long serialVersionUID = -6400834325405096614L;

	private final boolean fatal;

	public OaiPmhHarvestingException(String message, boolean fatal) {
		super(message);
		this.fatal = fatal;
	}

	public OaiPmhHarvestingException(Exception cause) {
		super(cause);
		this.fatal = false;
	}

	public boolean isFatal() {
		return fatal;
	}
}
