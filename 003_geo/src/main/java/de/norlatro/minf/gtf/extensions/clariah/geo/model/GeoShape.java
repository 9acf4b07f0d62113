/*
 * Wraps an array of coordinates, and a null array is left out of written JSON.
 */
package de.norlatro.minf.gtf.extensions.clariah.geo.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
@JsonInclude(Include.NON_NULL)
public class GeoShape implements Serializable {
	private static final long serialVersionUID = -6852419729924912515L;
	
	private GeoCoordinate[] coordinates;

	/**
	 * The varargs array is stored as given, so an array passed by a caller stays shared; a call
	 * with no arguments stores an empty array, written as [], unlike the null left by the no-arg
	 * constructor.
	 */
	public GeoShape(GeoCoordinate... coordinates) {
		this.coordinates = coordinates;
	}
}
