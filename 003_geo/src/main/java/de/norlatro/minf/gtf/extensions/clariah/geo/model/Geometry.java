/*
 * Geometry as a type name and an array of shapes; null fields are left out when it is written as
 * JSON.
 */
package de.norlatro.minf.gtf.extensions.clariah.geo.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.io.Serializable;

import lombok.Data;

@Data
@JsonInclude(Include.NON_NULL)
public class Geometry implements Serializable {
	private static final long serialVersionUID = 3305687224941658213L;

	private String type;
	private GeoShape[] shapes;
}
