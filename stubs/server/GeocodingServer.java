/*
 * Loads the semicolon-separated rows of places.csv once into the shared PLACES list, on the first
 * start call, and then answers every request through handle. A malformed number, a missing lat or
 * lon, or an unknown path all end in the same 400 reply with an error object.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the OpenStreetMap Nominatim geocoder ("https://nominatim.openstreetmap.org") as
 * api.GeocodingApi asks it: GET /search?q=&limit=&addressdetails= finds places by name, GET
 * /reverse?lat=&lon= answers the nearest place, both in model.GeocodeResponse's JSON shape. The
 * places are the list in places.csv beside this file. Start it with main(port); tests use
 * start(0) for a free port on 127.0.0.1.
 */
public final class GeocodingServer {
    private static final List<String[]> PLACES = new ArrayList<>();

    public static HttpServer start(int port) throws IOException {
        if (PLACES.isEmpty()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(GeocodingServer.class.getResourceAsStream("places.csv"), StandardCharsets.UTF_8))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (!line.startsWith("#") && !line.isBlank()) {
                        PLACES.add(line.split(";", -1));
                    }
                }
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", GeocodingServer::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Geocoding stand-in on http://127.0.0.1:" + start(Integer.parseInt(args[0])).getAddress().getPort());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        boolean details = "1".equals(query.get("addressdetails"));
        JsonElement body = null;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/search":
                    body = search(query.getOrDefault("q", ""), Integer.parseInt(query.getOrDefault("limit", "10")), details);
                    break;
                case "/reverse":
                    body = place(nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon"))), true);
                    break;
                default:
                    break;
            }
        } catch (RuntimeException e) {
            body = null;
        }
        byte[] bytes = (body == null ? "{\"error\":\"Unable to geocode\"}" : body.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 400 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Places whose name is the query's first part, then those starting with it, then containing it. */
    static JsonArray search(String q, int limit, boolean details) {
        // Only the text before the first comma is matched, by exact, then prefix, then substring
        // rank, and the rest of q is dropped; Nominatim instead searches the whole free-form
        // query.
        String name = q.split(",")[0].trim().toLowerCase(Locale.ROOT);
        JsonArray hits = new JsonArray();
        for (int rank = 0; rank < 3 && !name.isEmpty(); rank++) {
            for (String[] place : PLACES) {
                String candidate = place[0].toLowerCase(Locale.ROOT);
                boolean match = rank == 0 ? candidate.equals(name) : rank == 1 ? candidate.startsWith(name) && !candidate.equals(name)
                        : candidate.contains(name) && !candidate.startsWith(name);
                if (match && hits.size() < limit) {
                    hits.add(place(place, details));
                }
            }
        }
        return hits;
    }

    /** The place with the shortest great-circle distance to the position. */
    static String[] nearest(double lat, double lon) {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] place : PLACES) {
            double lat2 = Math.toRadians(Double.parseDouble(place[6]));
            double dLat = lat2 - Math.toRadians(lat);
            double dLon = Math.toRadians(Double.parseDouble(place[7]) - lon);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
            if (a < bestDistance) {
                bestDistance = a;
                best = place;
            }
        }
        return best;
    }

    static JsonObject place(String[] place, boolean details) {
        JsonObject hit = new JsonObject();
        hit.addProperty("lat", place[6]);
        hit.addProperty("lon", place[7]);
        StringBuilder displayName = new StringBuilder(place[0]);
        for (int i : new int[]{2, 3, 5, 4}) {
            if (!place[i].isEmpty()) {
                displayName.append(", ").append(place[i]);
            }
        }
        hit.addProperty("display_name", displayName.toString());
        if (details) {
            JsonObject address = new JsonObject();
            address.addProperty(place[1], place[0]);
            String[] parts = {"county", "state", "country", "postcode"};
            for (int i = 0; i < parts.length; i++) {
                if (!place[i + 2].isEmpty()) {
                    address.addProperty(parts[i], place[i + 2]);
                }
            }
            hit.add("address", address);
        }
        return hit;
    }
}
