/*
 * Holds the last reading's time, Celsius temperature and condition, and stores them in a private
 * preferences file named "weather". Subclasses record a reading with set, which stamps the current
 * time, then save it; restore loads the stored values back.
 */
package com.dalmefen.service.weather;

import android.content.Context;
import android.content.SharedPreferences;

// The last weather reading, kept in its own preferences file
public abstract class Weather {
    public enum Condition {
        SUNNY, CLOUDY, RAIN, SNOW
    }

    private static final String PREFERENCES = "weather";
    private static final String KEY_LAST_UPDATE = "last_update";
    private static final String KEY_CELSIUS = "celsius";
    private static final String KEY_CONDITION = "condition";

    private long mLastUpdate;
    private float mCelsius;
    private Condition mCondition = Condition.SUNNY;

    public void restore(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // Defaults are time 0, 0 degrees and SUNNY when nothing is stored.
        mLastUpdate = prefs.getLong(KEY_LAST_UPDATE, 0L);
        mCelsius = prefs.getFloat(KEY_CELSIUS, 0f);
        // Stored names come from save via name(), so renaming a Condition constant makes valueOf
        // throw on older stored data.
        mCondition = Condition.valueOf(prefs.getString(KEY_CONDITION, Condition.SUNNY.name()));
    }

    protected void save(Context context) {
        getPreferences(context).edit()
                .putLong(KEY_LAST_UPDATE, mLastUpdate)
                .putFloat(KEY_CELSIUS, mCelsius)
                .putString(KEY_CONDITION, mCondition.name())
                .apply();
    }

    protected void set(float celsius, Condition condition) {
        mLastUpdate = System.currentTimeMillis();
        mCelsius = celsius;
        mCondition = condition;
    }

    // Time of the reading in milliseconds, 0 when there has been none
    public long getLastUpdate() {
        return mLastUpdate;
    }

    public float getCelsius() {
        return mCelsius;
    }

    public float getFahrenheit() {
        // e.g. 20 degrees Celsius gives 20 * 9 / 5 + 32 = 68.
        return mCelsius * 9f / 5f + 32f;
    }

    public Condition getCondition() {
        return mCondition;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
