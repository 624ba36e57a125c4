/*
 * Lazily builds one process-wide wrapper around a Google Analytics Tracker and passes hit maps on
 * to it. The opt-out preference is read only when the wrapper is first built.
 */
package com.dalmefen.saolauncher.analytics;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.dalmefen.saolauncher.R;

import java.util.Map;

// The app's one analytics tracker
public class EasyTracker {
    private static EasyTracker sInstance;

    private final Tracker mTracker;

    private EasyTracker(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        // The opt out preference only tells GoogleAnalytics when it changes, so apply it once here
        analytics.setAppOptOut(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("opt_out", false));
        mTracker = analytics.newTracker(context.getString(R.string.ga_trackingId));
    }

    /**
     * Synchronized so that two first calls cannot build two trackers.
     */
    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            // The application context keeps the singleton from holding the activity that called
            // it.
            sInstance = new EasyTracker(context.getApplicationContext());
        }
        return sInstance;
    }

    public void send(Map<String, String> params) {
        mTracker.send(params);
    }
}
