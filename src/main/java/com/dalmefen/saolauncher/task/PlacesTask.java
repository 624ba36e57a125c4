/*
 * Sends the typed text and a location to the place autocomplete web service and returns each
 * prediction's description in reply order. Errors are caught, so callers get an empty or partial
 * list rather than an exception. The get helper, also used by DirectionsTask, does the HTTP fetch
 * and the JSON parse.
 */
package com.dalmefen.saolauncher.task;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

// Looks up the places whose names match the typed text, near a location ("lat,lng")
public class PlacesTask extends SAOTask<String, String, List<String>> {
    private final static String PLACES_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json";

    @Override
    protected List<String> doInBackground(String... params) {
        List<String> results = new ArrayList<>();
        try {
            JSONObject json = get(PLACES_URL
                    + "?location=" + URLEncoder.encode(params[0], "UTF-8")
                    + "&radius=50000"
                    + "&input=" + URLEncoder.encode(params[1], "UTF-8"));
            JSONArray predictions = json.optJSONArray("predictions");
            for (int i = 0; predictions != null && i < predictions.length(); i++) {
                results.add(predictions.getJSONObject(i).getString("description"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    static JSONObject get(String address) throws Exception {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(address).openConnection();
        try (InputStream in = urlConnection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole body at once; an empty body parses as
            // an empty object.
            return new JSONObject(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "{}");
        } finally {
            // Runs even when reading or parsing throws, so the connection is always released.
            urlConnection.disconnect();
        }
    }
}
