/*
 * Turns a Directions web service reply into turn texts, path points and a destination. The first
 * route's legs are read in order: each step adds its instruction and its decoded polyline, and
 * each leg overwrites the destination, so the last leg's end address is kept. Any exception is
 * caught and the result filled so far is returned.
 */
package com.dalmefen.saolauncher.task;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

// Asks for the route from an origin ("lat,lng") to a place
public class DirectionsTask extends SAOTask<String, String, DirectionsTask.Directions> {
    private final static String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";

    @Override
    protected Directions doInBackground(String... params) {
        Directions directions = new Directions();
        try {
            JSONObject json = PlacesTask.get(DIRECTIONS_URL
                    + "?origin=" + URLEncoder.encode(params[0], "UTF-8")
                    + "&destination=" + URLEncoder.encode(params[1], "UTF-8"));
            JSONArray routes = json.optJSONArray("routes");
            // A reply with no routes gives empty lists and a null destination.
            if (routes == null || routes.length() == 0) return directions;

            JSONArray legs = routes.getJSONObject(0).getJSONArray("legs");
            for (int i = 0; i < legs.length(); i++) {
                JSONObject leg = legs.getJSONObject(i);
                JSONArray steps = leg.getJSONArray("steps");
                for (int j = 0; j < steps.length(); j++) {
                    JSONObject step = steps.getJSONObject(j);
                    directions.turns.add(step.getString("html_instructions"));
                    for (LatLng point : decodePolyline(step.getJSONObject("polyline").getString("points"))) {
                        // A point equal to the last one kept is skipped, so when one step's
                        // polyline starts where the previous one ended, the joint appears once.
                        if (directions.points.isEmpty() || !directions.points.get(directions.points.size() - 1).equals(point)) {
                            directions.points.add(point);
                        }
                    }
                }
                directions.destination = leg.optString("end_address");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return directions;
    }

    // Decodes Google's encoded polyline format
    private static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, result = 0;
                do {
                    // After subtracting 63, each character holds 5 value bits, and bit 0x20 says
                    // another character follows for the same number.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The lowest bit holds the sign: '@' (64) gives 1, odd, so ~0 = -1; 'A' (65) gives
                // 2, even, so 1.
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            // Latitude and longitude are running sums of deltas in units of 1e-5 degrees, e.g.
            // 3850000 becomes 38.5.
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }

    public static class Directions {
        private final List<LatLng> points = new ArrayList<>();
        private final List<String> turns = new ArrayList<>();
        private String destination;

        public List<LatLng> getPoints() {
            return points;
        }

        public List<String> getTurns() {
            return turns;
        }

        public String getDestination() {
            return destination;
        }
    }
}
