// Stands in for the Google Maps SDK's callback that receives the map once it is ready (see SupportMapFragment).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
