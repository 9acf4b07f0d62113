/*
 * Pairs a latitude and longitude as primitive floats, read and written under the JSON keys lat and
 * lon.
 */
package de.norlatro.minf.gtf.extensions.clariah.geo.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;

@Data
public class GeoCoordinate implements Serializable {
	private static final long serialVersionUID = -8082344922335736123L;
	
	/**
	 * Primitive floats default to 0, so a missing key yields 0 and both values are always written.
	 */
	@JsonProperty("lat")
	private float latitude;
	
	@JsonProperty("lon")
	private float longitude;

	@JsonProperty("lat")
	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}
	@JsonProperty("lon")
	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}
}
