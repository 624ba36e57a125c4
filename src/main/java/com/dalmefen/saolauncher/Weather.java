/*
 * Keeps the current weather in the default SharedPreferences and refreshes it at most once an hour
 * as a one-shot AsyncTask. start first sends any cached condition and temperature to the listener.
 * If this task has not run and the cache is stale, it resolves a location, stores it as floats,
 * and executes with those coordinates. doInBackground fetches Wunderground geolookup and
 * conditions JSON, then saves city, condition, both temperatures, timestamp and an error flag.
 * onPostExecute reads the preferences again and reports to the listener, so all results pass
 * through preferences rather than the task's return value.
 */
package com.dalmefen.saolauncher;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the weather in the background.
 */
public class Weather extends AsyncTask<Double, Void, Boolean> {
    /**
     * 3,600,000 ms is one hour.
     */
    private final static int TIME_BETWEEN_UPDATES = 3600000; // Minimum time between updates, in milliseconds
    private Context mContext;
    /**
     * Stays null until set; while null, neither start nor onPostExecute reports anything.
     */
    private OnWeatherChangedListener mListener;

    /* Constructor */
    public Weather(Context context) {
        mContext = context;
    }

    /* Initiate weather */
    public void start() {
        // Load saved values
        if(!isError(mContext) && mListener != null){
            // "celcius" defaults to true, and the listener receives only the one scale chosen
            // here.
            if(isCelcius(mContext)){
                mListener.onWeatherChanged(getCondition(mContext), getTempC(mContext));
            }else{
                mListener.onWeatherChanged(getCondition(mContext), getTempF(mContext));
            }
        }
        
        // Check to see if the weather has been updated recently
        if(getStatus().equals(Status.PENDING) &&
                isUpdateRequired(mContext)){
            getMostRecentLocation(mContext, new Runnable(){

                @Override
                public void run() {
                    // Float storage keeps about seven significant digits. A missing key reads as
                    // 0, which update treats as no location.
                    double latitude = PreferenceManager.getDefaultSharedPreferences(mContext).getFloat("latitude", 0);
                    double longitude = PreferenceManager.getDefaultSharedPreferences(mContext).getFloat("longitude", 0);
                    execute(latitude, longitude);
                }
            });
        }
    }
    
    public void stop(){
        // Do nothing for now
    }
    
    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // A failed update leaves "error" true and the listener silent; a skipped update reports
        // the cached values again.
        if(!isError(mContext) && mListener != null){
            if(isCelcius(mContext)){
                mListener.onWeatherChanged(getCondition(mContext), getTempC(mContext));
            }else{
                mListener.onWeatherChanged(getCondition(mContext), getTempF(mContext));
            }
        }
    }

    @Override
    public Boolean doInBackground(Double... loc) {
        // loc[0] is latitude and loc[1] longitude, in the order start passes them. The result is
        // always true, and success or failure is recorded only in the "error" preference.
        update(mContext, loc[0], loc[1]);
        return true;
    }

    /**
     * Updates the weather in the background.
     * @param context
     * @param latitude
     * @param longitude
     */
    public void update(Context context, double latitude, double longitude) {
        try {
             // This check runs again here because update is public and can be called without going
             // through start.
             if (isUpdateRequired(context)) {
                Log.d("Weather", "" + latitude + ", " + longitude);
                // An exact 0 on either axis sends no request and writes no timestamp, so the next
                // start tries again.
                if (latitude != 0d && longitude != 0d) {
                    String WUNDERGROUND_KEY = "YOUR_WUNDERGROUND_API_KEY";
                    // For example, latitude 40.5 and longitude -3.25 give "40.5,-3.25" and a URL
                    // ending in "/conditions/q/40.5,-3.25.json".
                    String CITY_LOCATION_QUERY = String
                            .valueOf(Double.toString(latitude))
                            + ","
                            + Double.toString(longitude);
                    String requestURL = "http://api.wunderground.com/api/"
                            + WUNDERGROUND_KEY + "/geolookup/conditions/q/"
                            + CITY_LOCATION_QUERY + ".json";
                    // The key is replaced by asterisks in the log.
                    Log.d("Weather", requestURL.replace(WUNDERGROUND_KEY, "***"));

                    // A null result or a missing key throws here, which sends control to the catch
                    // below.
                    JSONObject json = getJSONfromURL(requestURL);
                    JSONObject obj = json.getJSONObject("current_observation");
                    saveKey(context, "location", json.getJSONObject("location")
                            .getString("city"));
                    saveKey(context, "condition", obj.getString("weather"));
                    // Temperatures are truncated toward zero: "18.6" is stored as 18 and "-2.7" as
                    // -2.
                    if (obj.getString("temp_c") != null)
                        saveKey(context, "temp_c",
                                Double.valueOf(obj.getString("temp_c"))
                                        .intValue());
                    if (obj.getString("temp_f") != null)
                        saveKey(context, "temp_f",
                                Double.valueOf(obj.getString("temp_f"))
                                        .intValue());
                    // The timestamp is written only after every field has parsed, so a failure
                    // keeps the cache stale and the next start retries; fields saved before a
                    // failing step stay written.
                    saveKey(context, "timestamp", System.currentTimeMillis());
                    saveKey(context, "error", false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The timestamp is left unchanged, so isUpdateRequired still returns true.
            saveKey(context, "error", true);
        }
    }

    /**
     * Sends a POST to the URL, reads the whole body as UTF-8 text and parses it as one JSON
     * object. It returns null when the entity has no content stream or the text is not valid JSON,
     * while IOException from the request itself reaches the caller.
     */
    public static JSONObject getJSONfromURL(String url) throws IOException {
        // initialize
        String result = "";
        InputStream is = null;
        JSONObject jArray = null;

        // http post
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        HttpResponse response = httpclient.execute(httppost);
        HttpEntity entity = response.getEntity();

        is = entity.getContent();

        // convert response to string
        if (is != null) {
            try {

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Newlines between lines do not affect JSON parsing.
                    sb.append(line + "\n");
                }
                result = sb.toString();
            } finally {
                is.close();
                httpclient.getConnectionManager().shutdown();
            }

            // try to parse the string to a JSON object
            try {
                jArray = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jArray;
    }

    /* Gets the most recent location, saves it and then runs r */
    private void getMostRecentLocation(Context context, final Runnable r) {
        LocationManager lm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        Criteria crit = new Criteria();
        crit.setAccuracy(Criteria.ACCURACY_COARSE);
        // Passing true limits the choice to enabled providers; the result is null when none
        // qualify.
        String provider = lm.getBestProvider(crit, true);
        final Location location = provider == null ? null : lm
                .getLastKnownLocation(provider);
        if (location != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putFloat("latitude", (float) location.getLatitude())
                    .commit();
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putFloat("longitude", (float) location.getLongitude())
                    .commit();
            r.run();
        } else {
            MyLocation l = new MyLocation();
            l.getLocation(mContext, new MyLocation.LocationResult() {

                @Override
                public void gotLocation(Location location) {

                    if (location != null) {
                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit()
                                .putFloat("latitude",
                                        (float) location.getLatitude())
                                .commit();
                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit()
                                .putFloat("longitude",
                                        (float) location.getLongitude())
                                .commit();
                    }
                    r.run();
                }
            });
        }
    }

    /** Gets the weather timestamps from memory and returns true if an update is required */
    public boolean isUpdateRequired(Context context){
        long timeStamp = getTimestamp(context);
        if(timeStamp <= 0) return true;
        long currentTime = System.currentTimeMillis();
        return currentTime - timeStamp >= TIME_BETWEEN_UPDATES;
    }

    public static int getTempC(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("temp_c", 0);
    }

    public static int getTempF(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("temp_f", 0);
    }

    public static long getTimestamp(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("timestamp", 0);
    }

    public static String getCondition(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("condition", "");
    }

    public static String getLocation(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("location", "");
    }

    public static boolean isCelcius(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("celcius", true);
    }

    public static boolean isError(Context context){
        // A missing key counts as an error, so nothing cached is treated as valid until a fetch
        // writes false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("error", true);
    }

    /**
     * Each overload commits synchronously. A key must always be written with the same type its
     * getter reads, for example "timestamp" as long and the temperatures as int, or
     * SharedPreferences throws ClassCastException on read.
     */
    public static void saveKey(Context context, String key, boolean value){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static void saveKey(Context context, String key, String value){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static void saveKey(Context context, String key, int value){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    public static void saveKey(Context context, String key, long value){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
    }

    /**
     * The first match in this order wins. "Thunderstorms and Rain" gives thunder and "Light Rain"
     * gives rain. "Mostly Cloudy" gives cloudy, while "Partly Cloudy" and an empty string fall
     * through to partly cloudy.
     */
    public static int getIconRes(String weather){
        // Locale.US keeps lowercasing independent of the device locale, for example Turkish dotted
        // and dotless i.
        weather=weather.toLowerCase(Locale.US);
        if(weather.contains("thunder")){
            return R.drawable.weather_thunder_storm;
        }else if(weather.contains("rain")){
            return R.drawable.weather_rain;
        }else if(weather.contains("snow")){
            return R.drawable.weather_snowing;
        }else if(weather.contains("clear")){
            return R.drawable.weather_sunny;
        }else if(weather.contains("mostly cloudy") || weather.contains("overcast") ||
                weather.contains("fog")){
            return R.drawable.weather_cloudy;
        }else{
            return R.drawable.weather_partly_cloudy;
        }
    }

    public interface OnWeatherChangedListener{
        /**
         * temp is in Celsius or Fahrenheit depending on the "celcius" preference at the time of
         * the call.
         */
        public void onWeatherChanged(String condition, int temp);
    }

    /**
     * Set this before start so the cached values are delivered as well.
     */
    public void setOnWeatherChangedListener(OnWeatherChangedListener l){
        mListener = l;
    }
}
