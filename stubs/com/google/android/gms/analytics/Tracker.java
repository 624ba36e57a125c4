/*
 * Stands in for the Google Analytics v4 tracker (play-services-analytics). There is no collection
 * service here: a hit is written to the log, and dropped while the app has opted out.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "GAv4";

    private final GoogleAnalytics mAnalytics;
    private final String mTrackingId;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mTrackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        if (mAnalytics.getAppOptOut()) {
            return;
        }
        Log.v(TAG, mTrackingId + " " + params);
    }
}
