/*
 * Shared API settings with an hourly cron default.
 */
package de.norlatro.minf.transformation.config.nested;

import lombok.Data;

@Data
public class ApiServiceConfigProperties {
	private String baseUrl;
	private boolean autosync = false;
	private String cronSchedule = "0 0 */1 * * *";

	
	protected String getUrl(String path) {
		// Joins baseUrl and path with no separator.
		return String.format("%s%s", this.baseUrl, path);
	}
}
