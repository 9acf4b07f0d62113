/*
 * Tests the Jackson mapping of the geocoding model: a Lookup request written as request
 * parameters, a GeoJSON feature read into GeoFeature with its bounding box, geometry and address,
 * both forms of ErrorResponse, and the serializers that write string arrays and viewboxes as
 * comma-joined strings.
 */
package de.norlatro.minf.gtf.extensions.clariah.geo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.module.SimpleModule;

import de.norlatro.minf.gtf.extensions.clariah.geo.model.BoundingBox;
import de.norlatro.minf.gtf.extensions.clariah.geo.model.ErrorResponse;
import de.norlatro.minf.gtf.extensions.clariah.geo.model.GeoFeature;
import de.norlatro.minf.gtf.extensions.clariah.geo.model.OsmId;
import de.norlatro.minf.gtf.extensions.clariah.geo.request.Lookup;
import de.norlatro.minf.gtf.extensions.clariah.geo.serialization.GeoFeatureGeoJsonDeserializer;
import de.norlatro.minf.gtf.extensions.clariah.geo.serialization.StringArrayToStringSerializer;
import de.norlatro.minf.gtf.extensions.clariah.geo.serialization.ViewboxToStringSerializer;

import java.util.Map;

import org.junit.jupiter.api.Test;

class GeoSerializationTest {
	/**
	 * GeoFeature is read only through the GeoJSON deserializer registered here.
	 */
	private final ObjectMapper mapper = new ObjectMapper()
			.registerModule(new SimpleModule().addDeserializer(GeoFeature.class, new GeoFeatureGeoJsonDeserializer()));

	/**
	 * Holder puts the two property serializers on plain fields so they can be tested apart from
	 * any request class.
	 */
	static class Holder {
		@JsonSerialize(using = StringArrayToStringSerializer.class)
		public String[] languages;
		@JsonSerialize(using = ViewboxToStringSerializer.class)
		public BoundingBox viewbox;
	}

	private static OsmId osmId(String type, long id) {
		OsmId o = new OsmId();
		o.setType(type);
		o.setId(id);
		return o;
	}

	@Test
	void lookupSerializesToRequestParameters() throws Exception {
		Lookup lookup = new Lookup();
		// Each id is written as the capitalised first letter of its type joined to the number, so
		// way 123 becomes W123 and N 5 stays N5, while the empty type, the id of 0 and the null
		// entry are all dropped.
		lookup.setOsmIds(new OsmId[] { osmId("way", 123), osmId("N", 5), osmId("", 7), osmId("relation", 0), null });
		// true is written as addressdetails 1, and format is geojson in both cases.
		lookup.setAddressDetails(true);
		assertEquals(mapper.readTree("{\"addressdetails\":1,\"format\":\"geojson\",\"osm_ids\":\"W123,N5\"}"), mapper.valueToTree(lookup));

		// An empty id array writes an explicit null for osm_ids, while a null addressdetails is
		// left out entirely.
		lookup.setOsmIds(new OsmId[0]);
		lookup.setAddressDetails(null);
		assertEquals(mapper.readTree("{\"format\":\"geojson\",\"osm_ids\":null}"), mapper.valueToTree(lookup));
	}

	@Test
	void readsFeatureWithBoundingBoxGeometryAndAddress() throws Exception {
		// bbox is read as south-west longitude, south-west latitude, north-east longitude,
		// north-east latitude, and properties carry the ids, rank and address.
		String json = "{\"type\":\"Feature\",\"bbox\":[10.5,49.8,10.9,50.1],"
				+ "\"properties\":{\"place_id\":42,\"osm_type\":\"relation\",\"osm_id\":62534,\"display_name\":\"Bamberg\","
				+ "\"category\":\"boundary\",\"type\":\"administrative\",\"place_rank\":12,\"importance\":0.6,"
				+ "\"address\":{\"city\":\"Bamberg\",\"country\":\"Deutschland\"}},"
				+ "\"geometry\":{\"type\":\"MultiPolygon\",\"coordinates\":[[[[10.0,50.0],[10.5,50.0],[10.0,50.0]]],[[[11.0,51.0],[11.5,51.0],[11.0,51.5],[11.0,51.0]]]]}}";
		GeoFeature f = mapper.readValue(json, GeoFeature.class);
		assertEquals("Feature", f.getType());
		// The type inside properties becomes featureType while the top-level type stays "Feature";
		// place_id becomes the id, and osm_type with osm_id fill the OsmId.
		assertEquals("administrative", f.getFeatureType());
		assertEquals(42, f.getId());
		assertEquals(62534, f.getOsm().getId());
		assertEquals("relation", f.getOsm().getType());
		assertEquals(12, f.getPlaceRank());
		assertEquals(Map.of("city", "Bamberg", "country", "Deutschland"), f.getAddressDetails());
		// No extratags in the input leaves that map null.
		assertNull(f.getExtraTags());
		assertEquals(10.5f, f.getBoundingBox().getSouthWestLongitude());
		assertEquals(49.8f, f.getBoundingBox().getSouthWestLatitude());
		assertEquals(50.1f, f.getBoundingBox().getNorthEastLatitude());
		// A MultiPolygon gives one shape per polygon, and a shape's coordinates are the points of
		// its ring: the second polygon has four, the third at latitude 51.5.
		assertEquals("MultiPolygon", f.getGeometry().getType());
		assertEquals(2, f.getGeometry().getShapes().length);
		assertEquals(4, f.getGeometry().getShapes()[1].getCoordinates().length);
		assertEquals(51.5f, f.getGeometry().getShapes()[1].getCoordinates()[2].getLatitude());

		// A bbox of only two numbers gives no bounding box, missing properties leave osm null, and
		// a Point becomes one shape whose first coordinate takes longitude from the first number.
		GeoFeature point = mapper.readValue("{\"type\":\"Feature\",\"bbox\":[1.0,2.0],\"geometry\":{\"type\":\"Point\",\"coordinates\":[10,50,300]}}", GeoFeature.class);
		assertNull(point.getBoundingBox());
		assertNull(point.getOsm());
		assertEquals(1, point.getGeometry().getShapes().length);
		assertEquals(10.0f, point.getGeometry().getShapes()[0].getCoordinates()[0].getLongitude());
	}

	@Test
	void readsErrorResponseInBothForms() throws Exception {
		// An object fills both code and message.
		ErrorResponse object = mapper.readValue("{\"code\":400,\"message\":\"Bad request\"}", ErrorResponse.class);
		assertEquals(400, object.getCode());
		assertEquals("Bad request", object.getMessage());
		// A bare string becomes the message and leaves code at its default of 0.
		ErrorResponse text = mapper.readValue("\"Unable to geocode\"", ErrorResponse.class);
		assertEquals(0, text.getCode());
		assertEquals("Unable to geocode", text.getMessage());
	}

	@Test
	void writesStringListsAndViewboxes() throws Exception {
		Holder h = new Holder();
		// Empty and null entries are skipped when joining, so de, "", null, en gives "de,en".
		h.languages = new String[] { "de", "", null, "en" };
		h.viewbox = new BoundingBox();
		// The viewbox is written as north-east longitude, north-east latitude, south-west
		// longitude, south-west latitude, and the unset north-east latitude leaves an empty slot:
		// "5.8,,15.0,55.1".
		h.viewbox.setNorthEastLongitude(5.8f);
		h.viewbox.setSouthWestLongitude(15.0f);
		h.viewbox.setSouthWestLatitude(55.1f);
		assertEquals("{\"languages\":\"de,en\",\"viewbox\":\"5.8,,15.0,55.1\"}", mapper.writeValueAsString(h));

		// An empty array and a box with no values both write null, not an empty string.
		h.languages = new String[0];
		h.viewbox = new BoundingBox();
		assertEquals("{\"languages\":null,\"viewbox\":null}", mapper.writeValueAsString(h));
	}
}
