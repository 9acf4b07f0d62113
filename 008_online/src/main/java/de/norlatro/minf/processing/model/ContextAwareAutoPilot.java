package de.norlatro.minf.processing.model;

import com.ximpleware.AutoPilot;
import com.ximpleware.NavException;
import com.ximpleware.XPathEvalException;

import lombok.Getter;

/**
 * A compiled XPath that is evaluated from the navigator's current position, and knows whether it
 * selects an attribute.
 */
@Getter
public class ContextAwareAutoPilot {
	private final AutoPilot autoPilot;
	private final String path;
	private final boolean attribute;

	public ContextAwareAutoPilot(AutoPilot autoPilot, String path, boolean isAttribute) {
		this.autoPilot = autoPilot;
		this.path = path;
		this.attribute = isAttribute;
	}

	/**
	 * The token index of the next match, or -1 when there is none.
	 */
	public int eval() throws XPathEvalException, NavException {
		return autoPilot.evalXPath();
	}
}
