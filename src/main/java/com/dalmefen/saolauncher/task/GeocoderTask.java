/*
 * Reverse-geocodes one Location off the main thread and writes the first line of the nearest
 * address into a TextView when done. getLocation asks Geocoder for at most one result. An
 * IOException or an empty result leaves the returned string null, and onPostExecute still passes
 * that null to setText.
 */
package com.dalmefen.saolauncher.task;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

// An async task to grab the desired geocoded address
public class GeocoderTask extends AsyncTask<String, String, String> {
    private final Location loc;
    private final TextView tv;
    private final Context context;

    public GeocoderTask(Context context, Location loc, TextView tv) {
        this.context = context.getApplicationContext();
        this.loc = loc;
        this.tv = tv;
    }

    @Override
    protected String doInBackground(String... values) {
        return getLocation(context, loc);
    }

    @Override
    protected void onPostExecute(String address) {
        super.onPostExecute(address);
        tv.setText(address);
    }

    private String getLocation(Context c, Location loc) {
        // Get geocoding and display the data
        Geocoder geocoder = new Geocoder(c, Locale.getDefault());
        List<Address> addresses = null;

        try {
            // A maxResults of 1 requests only the closest match, so index 0 is the only entry ever
            // read.
            addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
        } catch (IOException e) {
            // Failure to get an address ;(
            e.printStackTrace();
        }

        String ret = null;
        if (addresses != null && addresses.size() != 0) {
            ret = addresses.get(0).getAddressLine(0);
        }
        return ret;
    }
}
