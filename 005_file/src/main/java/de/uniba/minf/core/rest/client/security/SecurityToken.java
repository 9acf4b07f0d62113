package de.uniba.minf.core.rest.client.security;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A named token value, sent as a request header or else as a query parameter.
 */
@Data
@AllArgsConstructor
public class SecurityToken {
	private String name;
	private String value;
	private boolean headerToken;
}
