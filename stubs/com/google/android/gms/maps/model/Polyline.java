// Stands in for the Google Maps SDK's handle of a line added to the map (see GoogleMap.addPolyline).
package com.google.android.gms.maps.model;

public final class Polyline {
    public Polyline() {
    }
}
