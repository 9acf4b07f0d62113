/*
 * Stand-in for a Nominatim-style reverse geocoding service, which can't be had here. It answers
 * GET /reverse?format=geojson&addressdetails=1&lat=..&lon=.. with the nearest place of the small
 * gazetteer beside this class, as a GeoJSON FeatureCollection of one Point feature.
 * Start: ReverseGeocodingStub <port>, bound to 127.0.0.1.
 */
package de.norlatro.minf.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReverseGeocodingStub {
	private static final Logger log = LoggerFactory.getLogger(ReverseGeocodingStub.class);
	private static final ObjectMapper mapper = new ObjectMapper();

	private record Place(int id, String name, String country, double lat, double lon) {}

	private final List<Place> places = new ArrayList<>();
	private final HttpServer server;

	public ReverseGeocodingStub(int port) throws IOException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				ReverseGeocodingStub.class.getResourceAsStream("gazetteer.csv"), StandardCharsets.UTF_8))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String[] fields = line.split(";");
				if (fields.length == 4 && !line.startsWith("#")) {
					places.add(new Place(places.size() + 1, fields[0], fields[1], Double.parseDouble(fields[2]), Double.parseDouble(fields[3])));
				}
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/reverse", this::reverse);
	}

	public int start() {
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void reverse(HttpExchange exchange) throws IOException {
		Map<String, String> params = queryParams(exchange);
		ObjectNode answer = mapper.createObjectNode();
		int status = 200;
		try {
			double lat = Double.parseDouble(params.get("lat"));
			double lon = Double.parseDouble(params.get("lon"));
			// The nearest place is always returned, however far away it is. Nominatim answers with
			// an error when it finds nothing at the point.
			Place nearest = places.get(0);
			for (Place p : places) {
				if (distance(lat, lon, p) < distance(lat, lon, nearest)) {
					nearest = p;
				}
			}
			// format and zoom are never read, and the answer is always GeoJSON, whereas Nominatim
			// chooses its output format from that parameter.
			answer.put("type", "FeatureCollection");
			ObjectNode feature = answer.putArray("features").addObject();
			feature.put("type", "Feature");
			ObjectNode properties = feature.putObject("properties");
			// place_id and osm_id both take the place's running number, osm_type is always node
			// and type is always city. Nominatim gives the real values of the object it found.
			properties.put("place_id", nearest.id());
			properties.put("osm_type", "node");
			properties.put("osm_id", nearest.id());
			properties.put("display_name", nearest.name() + ", " + nearest.country());
			properties.put("category", "place");
			properties.put("type", "city");
			if (!"0".equals(params.get("addressdetails"))) {
				properties.putObject("address").put("city", nearest.name()).put("country", nearest.country());
			}
			ObjectNode geometry = feature.putObject("geometry");
			geometry.put("type", "Point");
			geometry.putArray("coordinates").add(nearest.lon()).add(nearest.lat());
		} catch (NullPointerException | NumberFormatException e) {
			status = 400;
			answer.putObject("error").put("code", 400).put("message", "Parameters lat and lon must be numbers");
		}
		byte[] body = mapper.writeValueAsBytes(answer);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** The decoded parameters of the request's query; the stand-ins in this package share it. */
	static Map<String, String> queryParams(HttpExchange exchange) {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return params;
	}

	/** Great-circle distance in radians. */
	private static double distance(double lat, double lon, Place p) {
		double dLat = Math.toRadians(p.lat() - lat);
		double dLon = Math.toRadians(p.lon() - lon);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.lat())) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * Math.asin(Math.sqrt(a));
	}

	public static void main(String[] args) throws IOException {
		int port = new ReverseGeocodingStub(Integer.parseInt(args[0])).start();
		log.info("Reverse geocoding stand-in listening on http://127.0.0.1:{}/reverse", port);
	}
}
