/*
 * Stands in for the web servers the app calls over HTTPS: the extension store
 * (https://extensions.example/saolauncher/store/...) and Google's Directions and Places Autocomplete
 * web APIs (https://maps.googleapis.com/maps/api/...). Test JVMs resolve both hosts to this machine
 * through stubs/hosts and trust the certificate of the keystore the build makes. It answers from the
 * data files beside it: places.json for the map, catalog.json and images/ for the store.
 */
package com.dalmefen.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final File DATA = new File("stubs/com/dalmefen/stubserver");
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer mServer;

    private StubServer(HttpsServer server) {
        mServer = server;
    }

    /** Listens on port 443 of the loopback address with the certificate of the keystore the clients trust. */
    public static StubServer start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/maps/api/place/autocomplete/json", exchange -> json(exchange, () -> places(query(exchange))));
        server.createContext("/maps/api/directions/json", exchange -> json(exchange, () -> directions(query(exchange))));
        server.createContext("/saolauncher/store/extensions.json", exchange -> file(exchange, new File(DATA, "catalog.json"), "application/json"));
        server.createContext("/saolauncher/store/images/", exchange -> file(exchange,
                new File(DATA, "images/" + new File(exchange.getRequestURI().getPath()).getName()), "image/png"));
        server.start();
        return new StubServer(server);
    }

    public void stop() {
        mServer.stop(0);
    }

    // Places Autocomplete: the places whose names contain the typed text
    private static JSONObject places(Map<String, String> query) throws JSONException, IOException {
        // The key parameter is never read, so requests without a valid key still get answers,
        // where Google's service answers REQUEST_DENIED; each prediction here carries only a
        // description, with no place_id.
        String input = query.get("input");
        JSONArray predictions = new JSONArray();
        if (input == null || input.trim().isEmpty()) {
            return new JSONObject().put("predictions", predictions).put("status", "INVALID_REQUEST");
        }
        JSONArray places = loadPlaces();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (matches(place, input)) {
                predictions.put(new JSONObject().put("description", place.getString("name")));
            }
        }
        return new JSONObject().put("predictions", predictions)
                .put("status", predictions.length() == 0 ? "ZERO_RESULTS" : "OK");
    }

    // Directions: north or south from the origin, then east or west to the first place matching the destination
    private static JSONObject directions(Map<String, String> query) throws JSONException, IOException {
        // Google's Directions follow roads and give each leg and step a distance and duration;
        // this stub draws at most two straight steps and gives neither field.
        JSONObject response = new JSONObject().put("routes", new JSONArray());
        String[] origin = query.getOrDefault("origin", "").split(",");
        String destination = query.get("destination");
        if (origin.length != 2 || destination == null || destination.trim().isEmpty()) {
            return response.put("status", "INVALID_REQUEST");
        }
        double fromLat, fromLng;
        try {
            fromLat = Double.parseDouble(origin[0].trim());
            fromLng = Double.parseDouble(origin[1].trim());
        } catch (NumberFormatException e) {
            return response.put("status", "INVALID_REQUEST");
        }
        JSONObject place = null;
        JSONArray places = loadPlaces();
        for (int i = 0; i < places.length() && place == null; i++) {
            if (matches(places.getJSONObject(i), destination)) place = places.getJSONObject(i);
        }
        if (place == null) {
            return response.put("status", "NOT_FOUND");
        }

        String name = place.getString("name");
        double toLat = place.getDouble("lat"), toLng = place.getDouble("lng");
        boolean north = toLat > fromLat, east = toLng > fromLng;
        JSONArray steps = new JSONArray();
        if (Math.abs(toLat - fromLat) >= 1E-5) {
            steps.put(step("Head <b>" + (north ? "north" : "south") + "</b>", fromLat, fromLng, toLat, fromLng));
        }
        if (Math.abs(toLng - fromLng) >= 1E-5) {
            String turn = steps.length() == 0 ? "Head <b>" + (east ? "east" : "west") + "</b>"
                    : "Turn <b>" + (north == east ? "right" : "left") + "</b>";
            steps.put(step(turn + " toward <b>" + name.split(",")[0] + "</b>", toLat, fromLng, toLat, toLng));
        }
        JSONObject leg = new JSONObject()
                .put("start_address", fromLat + "," + fromLng)
                .put("end_address", name)
                .put("steps", steps);
        JSONObject route = new JSONObject()
                .put("legs", new JSONArray().put(leg))
                .put("overview_polyline", new JSONObject().put("points",
                        encode(new double[][]{{fromLat, fromLng}, {toLat, fromLng}, {toLat, toLng}})));
        return response.put("routes", new JSONArray().put(route)).put("status", "OK");
    }

    private static JSONObject step(String instructions, double fromLat, double fromLng, double toLat, double toLng) throws JSONException {
        return new JSONObject()
                .put("html_instructions", instructions)
                .put("start_location", new JSONObject().put("lat", fromLat).put("lng", fromLng))
                .put("end_location", new JSONObject().put("lat", toLat).put("lng", toLng))
                .put("polyline", new JSONObject().put("points", encode(new double[][]{{fromLat, fromLng}, {toLat, toLng}})));
    }

    private static boolean matches(JSONObject place, String text) throws JSONException {
        return place.getString("name").toLowerCase(Locale.US).contains(text.trim().toLowerCase(Locale.US));
    }

    private static JSONArray loadPlaces() throws JSONException, IOException {
        return new JSONArray(new String(Files.readAllBytes(new File(DATA, "places.json").toPath()), StandardCharsets.UTF_8));
    }

    // Google's encoded polyline format
    private static String encode(double[][] points) {
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1E5), lng = Math.round(point[1] * 1E5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                encoded.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return encoded.toString();
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return query;
    }

    private interface Answer {
        JSONObject get() throws JSONException, IOException;
    }

    private static void json(HttpExchange exchange, Answer answer) throws IOException {
        try {
            send(exchange, 200, answer.get().toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
        } catch (JSONException e) {
            send(exchange, 500, new byte[0], "text/plain");
        }
    }

    private static void file(HttpExchange exchange, File file, String type) throws IOException {
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()), type);
        } else {
            send(exchange, 404, new byte[0], "text/plain");
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
