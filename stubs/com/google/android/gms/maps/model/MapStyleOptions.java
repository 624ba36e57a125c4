// Stands in for the Google Maps SDK's map style: the raw resource that holds the style's JSON.
package com.google.android.gms.maps.model;

import android.content.Context;

public final class MapStyleOptions {
    private final int mResourceId;

    private MapStyleOptions(int resourceId) {
        mResourceId = resourceId;
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        return new MapStyleOptions(resourceId);
    }
}
