package de.uniba.minf.core.rest.client.security;

import java.util.Optional;

/**
 * Issues the token that a request to the URL needs, if any. The caller of FileDownloader hands one
 * in.
 */
public interface SecurityTokenIssuer {
	public Optional<SecurityToken> getSecurityToken(String url);
}
