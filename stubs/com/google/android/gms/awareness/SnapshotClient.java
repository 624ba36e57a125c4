// Stands in for the Awareness API's snapshot client. There is no Awareness service here: a weather request
// answers with the reading a test handed to setWeather, otherwise it fails as an unreachable API does.
package com.google.android.gms.awareness;

import com.google.android.gms.awareness.snapshot.WeatherResponse;
import com.google.android.gms.awareness.state.Weather;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SnapshotClient {
    /**
     * Static, so every client shares one reading.
     */
    private static Weather sWeather;

    SnapshotClient() {
    }

    public static void setWeather(Weather weather) {
        sWeather = weather;
    }

    public Task<WeatherResponse> getWeather() {
        if (sWeather == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
        }
        return Tasks.forResult(new WeatherResponse(sWeather));
    }
}
