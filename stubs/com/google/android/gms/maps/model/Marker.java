// Stands in for the Google Maps SDK's handle of a marker added to the map (see GoogleMap.addMarker).
package com.google.android.gms.maps.model;

public final class Marker {
    public Marker() {
    }
}
