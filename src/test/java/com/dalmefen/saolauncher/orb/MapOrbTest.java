/*
 * Tests the map orb of MainActivity against a local StubServer for place search and directions.
 * Shadows report Play services as available and make the geocoder name a place by its coordinates.
 * The AsyncTask executor runs tasks on the calling thread, and openMap grants location
 * permissions, sets the GL ES version and simulates a GPS fix at Tokyo Station before tapping the
 * orb. The tests check the map's camera and card, pro-only search with suggestions, drawing and
 * clearing a route, and the tasks' results with and without the server.
 */
package com.dalmefen.saolauncher.orb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.saolauncher.adapter.DirectionsAdapter;
import com.dalmefen.saolauncher.fragment.GoogleMapFragment;
import com.dalmefen.saolauncher.task.DirectionsTask;
import com.dalmefen.saolauncher.task.PlacesTask;
import com.dalmefen.saolauncher.task.SAOTask;
import com.dalmefen.saolauncher.util.UIUtil;
import com.dalmefen.stubserver.StubServer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {MapOrbTest.PlayServicesReported.class, MapOrbTest.CoordinatesGeocoder.class})
public class MapOrbTest {
    // The origin passed to every task run by run(), as latitude and longitude joined by a comma.
    private static final String TOKYO_STATION = "35.68124,139.76712";
    // Started before each test and stopped after it. A test may stop and restart it, so the field
    // always holds the running server.
    private StubServer mServer;

    // The device reports Play services, so the map orb is offered
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesReported {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            // The availability check always reports success, so MainActivity offers the map orb.
            return ConnectionResult.SUCCESS;
        }
    }

    // The device's geocoder names a place by its coordinates
    @Implements(Geocoder.class)
    public static class CoordinatesGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Near " + latitude + "," + longitude);
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The orb's tasks answer before the main looper runs their results
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mServer = StubServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    // Opens the map orb of MainActivity on a device whose GPS knows it is at Tokyo Station
    private MainActivity openMap() {
        Application application = RuntimeEnvironment.getApplication();
        // Permissions come from MapOrb.getPermissions, so the orb does not stop to request them.
        shadowOf(application).grantPermissions(MapOrb.getPermissions());
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion packs the major version in its upper 16 bits, so the device reports
        // OpenGL ES 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(35.68124);
        location.setLongitude(139.76712);
        // The simulated fix is reported by the GPS provider, which the orb reads as the device
        // location.
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static GoogleMap map(MainActivity activity) {
        // The lambda cannot assign a local, so the map is caught in a one-element array. map[0]
        // stays null unless the callback runs before getMapAsync returns.
        GoogleMap[] map = new GoogleMap[1];
        ((GoogleMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.maps_container)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    private static int drawn(GoogleMap map, String what) {
        // Reads a private list by its field name, such as mPolylines or mMarkers, and returns its
        // size as the count of shapes drawn.
        return ReflectionHelpers.<List<?>>getField(map, what).size();
    }

    private static void type(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.text1)).setText(text);
        // Lets 100 ms of main-looper time pass, so work the text change schedules within that
        // delay runs and the suggestions update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void mapGetsReadyAtTheDeviceLocationAndNamesThePlace() {
        MainActivity activity = openMap();

        View card = activity.findViewById(R.id.map_menu);
        // Its arrow points at the button (the orb allows for a status bar, which this window lacks)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View button = activity.findViewById(R.id.map), arrow = card.findViewById(R.id.arrow);
        int[] at = new int[2], arrowAt = new int[2];
        button.getLocationOnScreen(at);
        arrow.getLocationOnScreen(arrowAt);
        // With the button centre at y and no status bar in this window, the arrow centre must sit
        // at y minus the status bar height the orb allows for.
        assertEquals(at[1] + button.getHeight() / 2 - UIUtil.getStatusBarHeight(activity), arrowAt[1] + arrow.getHeight() / 2);
        assertEquals(View.VISIBLE, card.getVisibility());

        // The map shows the device's location, and the card names the place
        GoogleMapFragment fragment = (GoogleMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.maps_container);
        assertFalse(fragment.isHidden());
        // The camera targets the simulated fix at zoom 15.
        assertEquals(new LatLng(35.68124, 139.76712), map(activity).getCameraPosition().target);
        assertEquals(15, map(activity).getCameraPosition().zoom, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search).getVisibility());
        // The place name comes from the shadow geocoder.
        assertEquals("Near 35.68124,139.76712", ((TextView) card.findViewById(R.id.description)).getText().toString());

        // Searching is for pro users
        activity.findViewById(R.id.search).performClick();
        assertEquals(activity.getString(R.string.feature_locked), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void proSearchListsPlacesAndDrawsTheRouteToTheChosenOne() {
        SAOSettings.setIsPro(RuntimeEnvironment.getApplication(), true);
        MainActivity activity = openMap();
        View search = activity.findViewById(R.id.search), cancel = activity.findViewById(R.id.cancel);
        View steps = activity.findViewById(R.id.map_menu2);
        GoogleMap map = map(activity);

        search.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView suggestions = dialog.findViewById(R.id.suggestions);
        type(dialog, "Station");
        // The server answers "Station" with two suggestions, the second being Akihabara Station.
        assertEquals(2, suggestions.getCount());
        assertEquals("Akihabara Station, 1 Chome-17-6 Sotokanda, Chiyoda City, Tokyo, Japan", suggestions.getItemAtPosition(1));
        // Clearing the text empties the suggestions.
        type(dialog, "");
        assertEquals(0, suggestions.getCount());

        // A tap on a suggestion draws the route there and lists its steps
        type(dialog, "Tower");
        // Tapping the first "Tower" suggestion fetches directions and closes the dialog.
        shadowOf(suggestions).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals(View.VISIBLE, steps.getVisibility());
        ListView list = steps.findViewById(R.id.list);
        assertEquals("Head south", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text1)).getText().toString());
        // The route adds two polylines and one marker to the map.
        assertEquals(2, drawn(map, "mPolylines"));
        assertEquals(1, drawn(map, "mMarkers"));

        // Cancel removes every polyline and marker and restores the search button.
        cancel.performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(View.GONE, cancel.getVisibility());
        assertEquals(View.GONE, steps.getVisibility());
        assertEquals(0, drawn(map, "mPolylines"));
        assertEquals(0, drawn(map, "mMarkers"));

        // Done on a place with no route leaves the card as it was
        search.performClick();
        dialog = ShadowDialog.getLatestDialog();
        type(dialog, "Aincrad");
        ((EditText) dialog.findViewById(R.id.text1)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(View.GONE, cancel.getVisibility());
        assertEquals(0, drawn(map, "mPolylines"));
    }

    // Runs the task with TOKYO_STATION as origin and the text as query. With the direct executor
    // it is already finished, and get waits at most 10 seconds.
    private static <T> T run(SAOTask<String, String, T> task, String text) throws Exception {
        task.executeAsync(TOKYO_STATION, text);
        return task.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void routesFollowTheEncodedPolylineAndNothingListsWithoutTheServer() throws Exception {
        DirectionsTask.Directions route = run(new DirectionsTask(), "Tokyo Tower");
        assertEquals("Tokyo Tower, 4 Chome-2-8 Shibakoen, Minato City, Tokyo, Japan", route.getDestination());
        // The route's points are the polyline the server sends, decoded into three positions
        // starting at the origin.
        assertEquals(Arrays.asList(new LatLng(35.68124, 139.76712), new LatLng(35.65858, 139.76712),
                new LatLng(35.65858, 139.74543)), route.getPoints());

        // The turns list of the second menu follows each new route
        DirectionsAdapter adapter = new DirectionsAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(route.getTurns()));
        assertEquals(2, adapter.getCount());
        adapter.updateAdapter(Collections.singletonList("Head <b>north</b>"));
        assertEquals(1, adapter.getCount());

        // With the server stopped, PlacesTask returns an empty list rather than failing. It is
        // restarted so that tearDown stops a running server.
        mServer.stop();
        assertEquals(0, run(new PlacesTask(), "sta").size());
        mServer = StubServer.start();
    }
}
