/*
 * Holds the corners of a geographic box as nullable northeast and southwest latitude/longitude
 * values, mapped to JSON under the keys NELat, NELon, SWLat and SWLon. Lombok's @Data supplies
 * getters, equals, hashCode and toString, and NON_NULL leaves unset corners out of written JSON.
 */
package de.norlatro.minf.gtf.extensions.clariah.geo.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;

@Data
@JsonInclude(Include.NON_NULL)
public class BoundingBox implements Serializable {
	private static final long serialVersionUID = -8517557208752440769L;
	
	/**
	 * Boxed Float lets a missing corner stay null rather than 0, so NON_NULL can skip it.
	 */
	@JsonProperty("NELat")	
	private Float northEastLatitude;
	
	@JsonProperty("NELon")
	private Float northEastLongitude;

	@JsonProperty("SWLat")
	private Float southWestLatitude;
	
	@JsonProperty("SWLon")
	private Float southWestLongitude;
	
	/**
	 * Because these setters are written out, Lombok generates none of its own, and each one
	 * carries the same key, so reading and writing JSON agree.
	 */
	@JsonProperty("NELat")
	public void setNorthEastLatitude(Float northEastLatitude) {
		this.northEastLatitude = northEastLatitude;
	}
	@JsonProperty("NELon")
	public void setNorthEastLongitude(Float northEastLongitude) {
		this.northEastLongitude = northEastLongitude;
	}
	@JsonProperty("SWLat")
	public void setSouthWestLatitude(Float southWestLatitude) {
		this.southWestLatitude = southWestLatitude;
	}
	@JsonProperty("SWLon")
	public void setSouthWestLongitude(Float southWestLongitude) {
		this.southWestLongitude = southWestLongitude;
	}
}
