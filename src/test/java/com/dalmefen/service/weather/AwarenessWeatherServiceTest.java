/*
 * Tests the weather service's failed fetch and the mapping from Awareness condition codes to the
 * card's icon conditions. Weather here is this package's class, since the static import brings in
 * only the Awareness constants.
 */
package com.dalmefen.service.weather;

import static com.google.android.gms.awareness.state.Weather.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.awareness.SnapshotClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AwarenessWeatherServiceTest {

    @Test
    public void failedFetchAsksForRetryAndKeepsNoReading() {
        // With no snapshot weather the fetch fails, and the job finishes asking to be rescheduled.
        SnapshotClient.setWeather(null);
        AwarenessWeatherService service = Robolectric.setupService(AwarenessWeatherService.class);
        assertTrue(service.onStartJob(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).getIsJobFinished());
        assertTrue(shadowOf(service).getIsRescheduleNeeded());

        // A fresh AwarenessWeather restored from the application reads a last update of 0, so the
        // failed fetch saved nothing.
        Weather weather = new AwarenessWeather();
        weather.restore(RuntimeEnvironment.getApplication());
        assertEquals(0L, weather.getLastUpdate());
    }

    @Test
    public void awarenessConditionsPickOneOfTheCardsIcons() {
        // Icy beats rainy to give snow, stormy gives rain, clear with wind gives sunny, and haze
        // or unknown gives cloudy.
        assertEquals(Weather.Condition.SNOW, AwarenessWeather.toCondition(new int[] {CONDITION_RAINY, CONDITION_ICY}));
        assertEquals(Weather.Condition.RAIN, AwarenessWeather.toCondition(new int[] {CONDITION_STORMY}));
        assertEquals(Weather.Condition.SUNNY, AwarenessWeather.toCondition(new int[] {CONDITION_CLEAR, CONDITION_WINDY}));
        assertEquals(Weather.Condition.CLOUDY, AwarenessWeather.toCondition(new int[] {CONDITION_CLEAR, CONDITION_HAZY}));
        assertEquals(Weather.Condition.CLOUDY, AwarenessWeather.toCondition(new int[] {CONDITION_UNKNOWN}));
    }
}
