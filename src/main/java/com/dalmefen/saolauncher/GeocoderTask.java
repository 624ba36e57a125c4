/*
 * Looks up a street address for a location off the main thread and shows it in a text view.
 * doInBackground asks the platform Geocoder for at most one address at the location's coordinates,
 * and onPostExecute writes the result into the view on the main thread.
 */
package com.dalmefen.saolauncher;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocoderTask extends AsyncTask<String, String, String> {

	private final Context context;
	private final TextView tv;
	private final Location loc;

	public GeocoderTask(Context context, Location loc, TextView tv){
		// The application context is kept for the Geocoder rather than the caller's context.
		this.context = context.getApplicationContext();
		this.loc = loc;
		this.tv = tv;
	}
	
	@Override
	protected String doInBackground(String... values) {
		return getLocation(context, loc);
	}
	
	@Override
	protected void onPostExecute(String results) {
		super.onPostExecute(results);
		tv.setText(results);
	}
	
	private String getLocation(Context context, Location location){
		List<Address> addresses = null;
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		try {
			addresses = geocoder.getFromLocation(
					location.getLatitude(),
					location.getLongitude(), 
					1);
		} catch (IOException ioException) {
			ioException.printStackTrace();
		}
		// An I/O failure leaves addresses null and an empty result holds no address; either way
		// null is returned and set as the text.
		if (addresses != null && addresses.size() != 0) {
			// Only the first line of the first address is shown.
			return addresses.get(0).getAddressLine(0);
		}
		return null;
	}
}
