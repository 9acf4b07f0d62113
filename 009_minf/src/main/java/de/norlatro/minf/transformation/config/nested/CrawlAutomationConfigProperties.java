/*
 * Carries the same three paths as ColregConfigProperties, without the autocrawl flag. Its equals
 * and hashCode also compare the inherited fields.
 */
package de.norlatro.minf.transformation.config.nested;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CrawlAutomationConfigProperties extends ApiServiceConfigProperties {
	private String fetchAllPath = "api/collections";
	private String fetchDetailPath = "api/collections/%s/";
	private String getCollectionPath = "collections/%s";
	
	public String getFetchAllUrl() {
		return getUrl(this.fetchAllPath);
	}

	public String getFetchDetailUrl() {
		return getUrl(this.fetchDetailPath);
	}
	
	public String getCollectionUrl() {
		return getUrl(this.getCollectionPath);
	}
}
