/*
 * Builds a GeoFeature from one GeoJSON feature object by reading the JSON tree and copying fields
 * by hand. Values from properties fill the feature and a new OsmId, bbox becomes a BoundingBox,
 * and getGeoshapes flattens the nested coordinates of geometry into GeoShape objects. The
 * get*Value helpers turn absent fields into null or zero, so a partial feature still comes back. A
 * malformed bounding box is logged and skipped instead of failing the whole feature.
 */
package de.norlatro.minf.gtf.extensions.clariah.geo.serialization;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ArrayNode;

import de.norlatro.minf.gtf.extensions.clariah.geo.exception.GeoParseException;
import de.norlatro.minf.gtf.extensions.clariah.geo.model.BoundingBox;
import de.norlatro.minf.gtf.extensions.clariah.geo.model.GeoCoordinate;
import de.norlatro.minf.gtf.extensions.clariah.geo.model.GeoFeature;
import de.norlatro.minf.gtf.extensions.clariah.geo.model.GeoShape;
import de.norlatro.minf.gtf.extensions.clariah.geo.model.Geometry;
import de.norlatro.minf.gtf.extensions.clariah.geo.model.OsmId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeoFeatureGeoJsonDeserializer extends StdDeserializer<GeoFeature> {
	private static final Logger log = LoggerFactory.getLogger(GeoFeatureGeoJsonDeserializer.class);
	private static final long serialVersionUID = -8694964170978799144L;

	public GeoFeatureGeoJsonDeserializer(Class<?> vc) {
		super(vc);
	}
	public GeoFeatureGeoJsonDeserializer() {
		super(GeoFeature.class);
	}
	
	private ObjectMapper objMapper = new ObjectMapper();
	
	@Override
	public GeoFeature deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
		JsonNode node = p.getCodec().readTree(p);
		GeoFeature f = new GeoFeature();
		
		f.setType(getStringValue(node, "type"));
		// Without properties, no OsmId is created, and the id, name, rank and importance keep
		// whatever a new GeoFeature starts with.
		JsonNode detailsNode = node.get("properties");
		if(detailsNode != null && !detailsNode.isMissingNode()) {
			f.setOsm(new OsmId());
			f.getOsm().setId(getLongValue(detailsNode, "osm_id"));
			f.getOsm().setType(getStringValue(detailsNode, "osm_type"));
			// The feature id comes from place_id, while osm_id and osm_type go into the OsmId
			// above; both ids read as 0 when absent.
			f.setId(getLongValue(detailsNode, "place_id"));
			f.setDisplayName(getStringValue(detailsNode, "display_name"));
			f.setPlaceRank(getIntValue(detailsNode, "place_rank"));
			f.setCategory(getStringValue(detailsNode, "category"));
			f.setFeatureType(getStringValue(detailsNode, "type"));
			f.setImportance(getFloatValue(detailsNode, "importance"));
			f.setIcon(getStringValue(detailsNode, "icon"));
			f.setAddressDetails(this.getFieldMap(detailsNode.get("address")));
			f.setExtraTags(this.getFieldMap(detailsNode.get("extratags")));
			f.setNameDetails(this.getFieldMap(detailsNode.get("namedetails")));
		}
		
		/*
		 * Bounding box might be missing
		 */
		try {
			// A missing bbox gives null without an exception; only a bbox that is present but
			// malformed is caught and logged here, which leaves the box unset.
			f.setBoundingBox(this.getBoundingBox(node.get("bbox")));
		} catch (GeoParseException e) {
			log.warn("Failed to parse feature bounding box", e);
		}
		
		/* 
		 * The features geometry might be missing
		 */
		try {
			detailsNode = node.get("geometry");
			if(detailsNode != null && !detailsNode.isMissingNode()) {
				f.setGeometry(new Geometry());
				f.getGeometry().setType(getStringValue(detailsNode, "type"));
				// Shapes are built from coordinates whatever the geometry type says; an absent
				// coordinates field gives an empty shape array.
				f.getGeometry().setShapes(this.getGeoshapes(detailsNode.get("coordinates")).toArray(new GeoShape[] {}));
			}
		} catch(GeoParseException e) {
			log.warn("Failed to parse feature geometry", e);
		}
		
		log.debug(objMapper.writerWithDefaultPrettyPrinter().writeValueAsString(f));
		return f;
	}
	
	private BoundingBox getBoundingBox(JsonNode n) throws GeoParseException {
		BoundingBox bbox = null;
		if(n != null) {
			// The bbox must be an array of exactly 4 numbers. GeoJSON orders them west, south, east,
			// north, so they are read as SW lon, SW lat, NE lon, NE lat and narrowed to float.
			if(!n.isArray() || n.size() != 4) {
				throw new GeoParseException(String.format("Bounding box error: expected 4 float values as bounding box; got: %s", n.toString()));
			}
			ArrayNode array = (ArrayNode)n;
			bbox = new BoundingBox();
			bbox.setSouthWestLongitude((float)array.get(0).doubleValue());
			bbox.setSouthWestLatitude((float)array.get(1).doubleValue());
			bbox.setNorthEastLongitude((float) array.get(2).doubleValue());
			bbox.setNorthEastLatitude((float) array.get(3).doubleValue());
		}
		return bbox;
	}
	
	
	/**
	 * Walks the nested coordinate arrays recursively. A single position becomes one shape with one
	 * coordinate, and an array whose first element is a position becomes one shape. Anything
	 * deeper is split, and the shapes of each element are appended in order. For example,
	 * [[[0,0],[1,0],[1,1],[0,0]]] recurses once and yields one shape of four coordinates. Empty or
	 * non-array input gives an empty list.
	 */
	private List<GeoShape> getGeoshapes(JsonNode n) throws GeoParseException {
		List<GeoShape> shapes = new ArrayList<>();
		
		if(n != null && n.isArray() && n.size() > 0) {
			ArrayNode array = (ArrayNode)n;
			if(isCoordinateNode(array)) {
				shapes.add(new GeoShape(this.getCoordinate(array)));
			} else if(array.get(0).isArray() && array.get(0).size() > 0) {
				if(isCoordinateNode(array.get(0))) {
					// Only the first element is checked, so every element here is read as a
					// position.
					GeoCoordinate[] coordinates = new GeoCoordinate[array.size()];
					for(int i=0; i<array.size(); i++) {
						coordinates[i] = this.getCoordinate(array.get(i));
					}
					shapes.add(new GeoShape(coordinates));
				} else {
					for(int i=0; i<array.size(); i++) {
						shapes.addAll(this.getGeoshapes(array.get(i)));
					}
				}
			}
		}
		return shapes;
	}

	private boolean isCoordinateNode(JsonNode n) {
		// The first value must be a number, so [10,50] is a coordinate just as [10.0,50.0] is.
		return n.isArray() && (n.size() == 2 || n.size() == 3) && n.get(0).isNumber();
	}
	
	private GeoCoordinate getCoordinate(JsonNode n) {
		GeoCoordinate coord = new GeoCoordinate();
		// Only longitude and latitude are read; a third value is ignored.
		coord.setLongitude((float)(n.get(0)).doubleValue());
		coord.setLatitude((float)(n.get(1)).doubleValue());
		return coord;
	}
	
	/**
	 * Returns null for an absent node, so the feature field stays unset, and an empty map for an
	 * object with no fields; each value is stored as text.
	 */
	private Map<String, String> getFieldMap(JsonNode n) {
		Iterator<String> fieldNameIterator;
		String fieldName;
		Map<String, String> fieldMap;
		
		if(n == null || n.isMissingNode()) {
			return null;
		}
		
		fieldNameIterator = n.fieldNames();
		fieldMap = new HashMap<>();
		while(fieldNameIterator.hasNext()) {
			fieldName = fieldNameIterator.next();
			fieldMap.put(fieldName, this.getStringValue(n, fieldName));
		}
		return fieldMap;
	}
	
	/**
	 * An explicit JSON null is not missing, so asText returns it as the text null.
	 */
	private String getStringValue(JsonNode n, String fieldName) {
		JsonNode field = n.get(fieldName);
		if(field != null && !field.isMissingNode()) {
			return field.asText();
		}		
		return null;
	}
	
	private long getLongValue(JsonNode n, String fieldName) {
		JsonNode field = n.get(fieldName);
		if(field != null && !field.isMissingNode()) {
			// asLong gives 0 for text that is not a number, so absent and unreadable values both
			// read as 0.
			return field.asLong();
		}		
		return 0;
	}
	
	private int getIntValue(JsonNode n, String fieldName) {
		JsonNode field = n.get(fieldName);
		if(field != null && !field.isMissingNode()) {
			return field.asInt();
		}		
		return 0;
	}
	
	private float getFloatValue(JsonNode n, String fieldName) {
		JsonNode field = n.get(fieldName);
		if(field != null && !field.isMissingNode()) {
			return (float)field.asDouble();
		}		
		return 0f;
	}
}
