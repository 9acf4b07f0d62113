/*
 * Reads a GeoJSON file with Jackson, registering GeoFeatureGeoJsonDeserializer so that each entry
 * of the top-level features array maps to a GeoFeature. It prints each feature's display name, OSM
 * id, bounding box and shape count. It then builds a Lookup from the OSM ids on the command line
 * and prints Jackson's serialization of it.
 */
package de.norlatro.minf.examples;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import de.norlatro.minf.gtf.extensions.clariah.geo.model.GeoFeature;
import de.norlatro.minf.gtf.extensions.clariah.geo.model.OsmId;
import de.norlatro.minf.gtf.extensions.clariah.geo.request.Lookup;
import de.norlatro.minf.gtf.extensions.clariah.geo.serialization.GeoFeatureGeoJsonDeserializer;

import java.io.File;
import java.io.IOException;

/**
 * 003_geo: prints the features of a GeoJSON FeatureCollection and the request parameters of a
 * Lookup. Arguments: geojsonFile [osmId ...], an OSM id as type letter and number, e.g. W123
 */
public class GeoJsonExample {
	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("Usage: GeoJsonExample <geojsonFile> [osmId ...]");
			System.exit(1);
		}
		ObjectMapper mapper = new ObjectMapper();
		mapper.registerModule(new SimpleModule().addDeserializer(GeoFeature.class, new GeoFeatureGeoJsonDeserializer()));
		// path gives a missing node rather than null when there is no features field, so such a
		// file simply prints no features.
		for (JsonNode featureNode : mapper.readTree(new File(args[0])).path("features")) {
			GeoFeature f = mapper.treeToValue(featureNode, GeoFeature.class);
			System.out.printf("%s | osm %s | bbox %s | shapes %d%n", f.getDisplayName(), f.getOsm(), f.getBoundingBox(),
					f.getGeometry()==null ? 0 : f.getGeometry().getShapes().length);
		}
		OsmId[] osmIds = new OsmId[args.length-1];
		for (int i=1; i<args.length; i++) {
			osmIds[i-1] = new OsmId();
			// The first character is the type and the rest is the number: W123 gives type W and id
			// 123. A rest that is not numeric throws NumberFormatException.
			osmIds[i-1].setType(args[i].substring(0, 1));
			osmIds[i-1].setId(Long.parseLong(args[i].substring(1)));
		}
		Lookup lookup = new Lookup();
		lookup.setOsmIds(osmIds);
		System.out.println("Lookup parameters: " + mapper.writeValueAsString(lookup));
	}
}
