/*
 * Adds the collection API paths to the shared settings and turns each into a full URL with getUrl.
 */
package de.norlatro.minf.transformation.config.nested;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ColregConfigProperties extends ApiServiceConfigProperties {
	private String fetchAllPath = "api/collections";
	/**
	 * The %s placeholders in these two paths survive into the returned URLs, and these getters
	 * don't fill them.
	 */
	private String fetchDetailPath = "api/collections/%s/";
	private String getCollectionPath = "collections/%s";
	private boolean autocrawlNewDatasets;
	
	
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
