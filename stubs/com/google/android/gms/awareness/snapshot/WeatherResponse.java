// Stands in for the Awareness API's answer to a weather snapshot request.
package com.google.android.gms.awareness.snapshot;

import com.google.android.gms.awareness.state.Weather;

public class WeatherResponse {
    private final Weather mWeather;

    public WeatherResponse(Weather weather) {
        mWeather = weather;
    }

    public Weather getWeather() {
        return mWeather;
    }
}
