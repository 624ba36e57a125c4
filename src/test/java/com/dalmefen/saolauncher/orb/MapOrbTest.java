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
import com.google.android.gms.maps.model.LatLng;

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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MapOrbTest {
    private static final String TOKYO_STATION = "35.68124,139.76712";

    // The device reports Play services, so the map orb is offered; the maps module itself is absent
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesReported {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    private MainActivity openMap() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(MapOrb.getPermissions());
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    @Config(shadows = PlayServicesReported.class)
    public void mapOrbOpensItsCardWithGoogleMapFragment() {
        MainActivity activity = openMap();

        View card = activity.findViewById(R.id.map_menu);
        // Its arrow points at the button (the orb allows for a status bar, which this window lacks)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View button = activity.findViewById(R.id.map), arrow = card.findViewById(R.id.arrow);
        int[] at = new int[2], arrowAt = new int[2];
        button.getLocationOnScreen(at);
        arrow.getLocationOnScreen(arrowAt);
        assertEquals(at[1] + button.getHeight() / 2 - UIUtil.getStatusBarHeight(activity), arrowAt[1] + arrow.getHeight() / 2);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.maps_container) instanceof GoogleMapFragment);
        // No Play services here: the map fragment shows its own notice
        ArrayList<View> notice = new ArrayList<>();
        activity.findViewById(R.id.maps_container).findViewsWithText(notice, "Google Play services", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(notice.isEmpty());
    }

    @Test
    @Config(shadows = PlayServicesReported.class)
    public void searchIsProOnlyAndCancelClearsTheRoute() {
        MainActivity activity = openMap();
        View search = activity.findViewById(R.id.search);

        search.performClick();
        assertEquals(activity.getString(R.string.feature_locked), ShadowToast.getTextOfLatestToast());

        SAOSettings.setIsPro(activity, true);
        search.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText text = dialog.findViewById(R.id.text1);
        text.setText("Tokyo Tower");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The map never gets ready here, so no location: no suggestions, and done only closes the dialog
        assertEquals(0, ((ListView) dialog.findViewById(R.id.suggestions)).getCount());
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.cancel).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cancel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.map_menu2).getVisibility());
    }

    private static <T> T run(SAOTask<String, String, T> task, String text) throws Exception {
        task.executeAsync(TOKYO_STATION, text);
        return task.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void placesAndDirectionsComeFromGoogleWebApis() throws Exception {
        StubServer server = StubServer.start();
        try {
            assertEquals(Arrays.asList("Tokyo Station, 1 Chome Marunouchi, Chiyoda City, Tokyo, Japan",
                    "Akihabara Station, 1 Chome-17-6 Sotokanda, Chiyoda City, Tokyo, Japan"), run(new PlacesTask(), "sta"));
            assertEquals(0, run(new PlacesTask(), "Aincrad").size());

            DirectionsTask.Directions route = run(new DirectionsTask(), "Tokyo Tower");
            assertEquals("Tokyo Tower, 4 Chome-2-8 Shibakoen, Minato City, Tokyo, Japan", route.getDestination());
            assertEquals(Arrays.asList("Head <b>south</b>", "Turn <b>right</b> toward <b>Tokyo Tower</b>"), route.getTurns());
            assertEquals(Arrays.asList(new LatLng(35.68124, 139.76712), new LatLng(35.65858, 139.76712),
                    new LatLng(35.65858, 139.74543)), route.getPoints());
            assertEquals(0, run(new DirectionsTask(), "Aincrad").getPoints().size());

            // The turns list of the second menu follows each new route
            DirectionsAdapter adapter = new DirectionsAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(route.getTurns()));
            assertEquals(2, adapter.getCount());
            adapter.updateAdapter(Collections.singletonList("Head <b>north</b>"));
            assertEquals(1, adapter.getCount());
            assertEquals("Head north", ((TextView) adapter.getView(0, null, null).findViewById(R.id.text1)).getText().toString());
        } finally {
            server.stop();
        }
        // With the server down there is nothing to list
        assertEquals(0, run(new PlacesTask(), "sta").size());
    }
}
