/*
 * Stands in for the Google Maps SDK's map, which the Google Play services app draws; that app is absent
 * here. It draws nothing and keeps what it is given: ui settings, style, camera, polylines and markers.
 * With my location enabled it reports the device's last known location, as the my-location layer does.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps whatever it is given in memory, and calls the my-location listener only when that listener
 * or the enable flag is set, not as the device moves.
 */
public class GoogleMap {
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final Context mContext;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<PolylineOptions> mPolylines = new ArrayList<>();
    private final List<MarkerOptions> mMarkers = new ArrayList<>();
    private MapStyleOptions mStyle;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private boolean mMyLocationEnabled;
    private OnMyLocationChangeListener mOnMyLocationChangeListener;

    GoogleMap(Context context) {
        mContext = context.getApplicationContext();
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        mStyle = style;
        // Always true here, while the real map returns false when the style fails to parse.
        return true;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.mPosition;
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once, while the real map animates the camera over time.
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Polyline addPolyline(PolylineOptions options) {
        mPolylines.add(options);
        return new Polyline();
    }

    public Marker addMarker(MarkerOptions options) {
        mMarkers.add(options);
        return new Marker();
    }

    public void clear() {
        mPolylines.clear();
        mMarkers.clear();
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        reportMyLocation();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
        reportMyLocation();
    }

    private void reportMyLocation() {
        if (!mMyLocationEnabled || mOnMyLocationChangeListener == null) return;
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            mOnMyLocationChangeListener.onMyLocationChange(location);
        }
    }
}
