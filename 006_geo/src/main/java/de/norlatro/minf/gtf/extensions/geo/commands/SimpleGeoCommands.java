/*
 * Parses two coordinate arguments and asks the reverse endpoint under baseUrl for a GeoJSON
 * feature collection. It returns the "city" entry from the address details of the first feature.
 * Errors in both arguments are gathered into one CommandArgumentsException before anything is
 * thrown, so a caller sees every bad value at once. baseUrl must be set before the first call.
 */
package de.norlatro.minf.gtf.extensions.geo.commands;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import de.norlatro.minf.gtf.commands.BaseCommands;
import de.norlatro.minf.gtf.exceptions.CommandArgumentsException;
import de.norlatro.minf.gtf.extensions.clariah.geo.model.GeoFeature;
import de.norlatro.minf.gtf.extensions.clariah.geo.serialization.GeoFeatureGeoJsonDeserializer;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;

import lombok.Getter;
import lombok.Setter;

/**
 * Reverse geocoding against a Nominatim-style service at baseUrl.
 */
public class SimpleGeoCommands extends BaseCommands {
	/**
	 * The mapper is shared by all instances, and its registered deserializer lets treeToValue
	 * build a GeoFeature from a GeoJSON feature node.
	 */
	private static final ObjectMapper mapper = new ObjectMapper()
			.registerModule(new SimpleModule().addDeserializer(GeoFeature.class, new GeoFeatureGeoJsonDeserializer()));

	@Getter @Setter
	private String baseUrl;

	// SIMPLEREVERSE 49.89 10.89
	public Object fetchCityAsStringFromLatLng(Object[] args) throws CommandArgumentsException, IOException, InterruptedException {
		// A null or wrong-length argument array is reported against argument 0.
		if (args == null || args.length != 2) {
			throw argumentsException(null, 0, "Exactly two arguments required: latitude and longitude");
		}
		CommandArgumentsException ex = null;
		double[] latLng = new double[2];
		// Both positions are parsed even when the first fails, so the inputs "north" and "east"
		// yield errors for argument 0 and argument 1.
		for (int i=0; i<2; i++) {
			try {
				// String.valueOf lets numbers and numeric strings pass alike, so 49.9 and "10.87"
				// both parse.
				latLng[i] = Double.parseDouble(String.valueOf(getAsSimpleValue(args[i])));
			} catch (NumberFormatException e) {
				ex = argumentsException(ex, i, (i==0 ? "Latitude" : "Longitude") + " must be a number");
			}
		}
		if (ex != null) {
			throw ex;
		}
		// The doubles are formatted with %s, so 49.9 becomes "lat=49.9".
		URI uri = URI.create(String.format("%s/reverse?format=geojson&addressdetails=1&lat=%s&lon=%s", baseUrl, latLng[0], latLng[1]));
		String body = HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).GET().build(), BodyHandlers.ofString()).body();
		// path() gives a missing node rather than null when "features" or its first entry is
		// absent, so an empty result returns null instead of failing.
		JsonNode feature = mapper.readTree(body).path("features").path(0);
		if (feature.isMissingNode()) {
			return null;
		}
		GeoFeature f = mapper.treeToValue(feature, GeoFeature.class);
		return f.getAddressDetails() == null ? null : f.getAddressDetails().get("city");
	}

	/**
	 * Creates the exception on the first error and appends to it on later ones, so the caller must
	 * pass the previous return value back in.
	 */
	private CommandArgumentsException argumentsException(CommandArgumentsException ex, int index, String message) {
		if (ex == null) {
			ex = new CommandArgumentsException("fetchCityAsStringFromLatLng", "Invalid arguments provided");
		}
		ex.addArgumentError(index, message);
		return ex;
	}
}
