/*
 * Fills the shared Weather fields from an Awareness snapshot: update reads the temperature in
 * Celsius, maps the reported condition list to one Condition, and saves the reading through the
 * parent class. The returned Task lets callers react when the lookup ends, as
 * AwarenessWeatherService does.
 */
package com.dalmefen.service.weather;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.snapshot.WeatherResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import static com.google.android.gms.awareness.state.Weather.*;

// Weather read from Google's Awareness snapshot API
public class AwarenessWeather extends Weather {

    // Asks Awareness for the weather where the device is and saves the reading
    @SuppressLint("MissingPermission")
    public Task<WeatherResponse> update(final Context context) {
        return Awareness.getSnapshotClient(context).getWeather()
                .addOnSuccessListener(new OnSuccessListener<WeatherResponse>() {
                    @Override
                    public void onSuccess(WeatherResponse response) {
                        com.google.android.gms.awareness.state.Weather weather = response.getWeather();
                        set(weather.getTemperature(CELSIUS), toCondition(weather.getConditions()));
                        save(context);
                    }
                });
    }

    /**
     * Checks run in order, so snow wins over rain and rain over sunny, e.g. {RAINY, SNOWY} gives
     * SNOW. SUNNY needs a clear sky with no cloud, fog or haze, so {CLEAR, HAZY} gives CLOUDY, as
     * does an empty array.
     */
    static Condition toCondition(int[] conditions) {
        if (contains(conditions, CONDITION_SNOWY, CONDITION_ICY)) {
            return Condition.SNOW;
        } else if (contains(conditions, CONDITION_RAINY, CONDITION_STORMY)) {
            return Condition.RAIN;
        } else if (contains(conditions, CONDITION_CLEAR)
                && !contains(conditions, CONDITION_CLOUDY, CONDITION_FOGGY, CONDITION_HAZY)) {
            return Condition.SUNNY;
        }
        return Condition.CLOUDY;
    }

    private static boolean contains(int[] conditions, int... wanted) {
        for (int condition : conditions) {
            for (int want : wanted) {
                if (condition == want) {
                    return true;
                }
            }
        }
        return false;
    }
}
