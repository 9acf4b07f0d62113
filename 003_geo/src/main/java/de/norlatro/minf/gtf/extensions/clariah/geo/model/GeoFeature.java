/*
 * Carries one geographic feature record: identifiers, display name, ranking values, bounding box,
 * string detail maps and geometry, with JSON keys equal to the field names.
 */
package de.norlatro.minf.gtf.extensions.clariah.geo.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

@Data
@JsonInclude(Include.NON_NULL)
public class GeoFeature implements Serializable {
	private static final long serialVersionUID = 6694569814426253906L;
	
	private String type;
	/**
	 * The primitives id, placeRank and importance are never null, so NON_NULL still writes them,
	 * as 0 when unset.
	 */
	private long id;
	private OsmId osm;
	private String displayName;
	private String featureType;
	private int placeRank;
	private String category;
	private float importance;
	private String icon;
	private BoundingBox boundingBox;
	private Map<String, String> addressDetails;
	private Map<String, String> nameDetails;
	private Map<String, String> extraTags;
	private Geometry geometry;
}
