package com.dalmefen.saolauncher.orb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalmefen.stubserver.StubServer;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MapOrbTest {
    private static final String TOKYO_STATION = "35.68124,139.76712";

    private MainActivity openMap() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MapOrb.getPermissions());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // The first TextView under the view, with text
    private static TextView findText(View view) {
        if (view instanceof TextView && ((TextView) view).length() > 0) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView text = findText(((ViewGroup) view).getChildAt(i));
            if (text != null) return text;
        }
        return null;
    }

    @Test
    public void mapOrbOpensItsCardWithGoogleMapFragment() {
        MainActivity activity = openMap();

        View card = activity.findViewById(R.id.map_menu);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.map_menu2).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.maps_container) instanceof GoogleMapFragment);
        // No Play services here: the map fragment shows its own notice
        TextView notice = findText(activity.findViewById(R.id.maps_container));
        assertTrue(notice.getText().toString().contains("Google Play services"));
    }

    @Test
    public void searchIsProOnlyAndCancelClearsTheRoute() {
        MainActivity activity = openMap();
        View search = activity.findViewById(R.id.search);

        search.performClick();
        assertEquals(activity.getString(R.string.feature_locked), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        SAOSettings.setIsPro(activity, true);
        search.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText text = dialog.findViewById(R.id.text1);
        text.setText("Tokyo Tower");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The map never becomes ready here, so no location: no suggestions, and done just closes the dialog
        assertEquals(0, ((ListView) dialog.findViewById(R.id.suggestions)).getCount());
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.cancel).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cancel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.map_menu2).getVisibility());
    }

    private static List<String> places(String text) throws Exception {
        PlacesTask task = new PlacesTask();
        task.executeAsync(TOKYO_STATION, text);
        return task.get(10, TimeUnit.SECONDS);
    }

    private static DirectionsTask.Directions directions(String place) throws Exception {
        DirectionsTask task = new DirectionsTask();
        task.executeAsync(TOKYO_STATION, place);
        return task.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void placesAndDirectionsComeFromGoogleWebApis() throws Exception {
        StubServer server = StubServer.start();
        try {
            assertEquals(Arrays.asList("Tokyo Station, 1 Chome Marunouchi, Chiyoda City, Tokyo, Japan",
                    "Akihabara Station, 1 Chome-17-6 Sotokanda, Chiyoda City, Tokyo, Japan"), places("sta"));
            assertEquals(Collections.singletonList("Ueno Park, Uenokoen, Taito City, Tokyo, Japan"), places("UENO"));
            assertEquals(0, places("Aincrad").size());

            DirectionsTask.Directions route = directions("Tokyo Tower");
            assertEquals("Tokyo Tower, 4 Chome-2-8 Shibakoen, Minato City, Tokyo, Japan", route.getDestination());
            assertEquals(Arrays.asList("Head <b>south</b>", "Turn <b>right</b> toward <b>Tokyo Tower</b>"), route.getTurns());
            assertEquals(Arrays.asList(new LatLng(35.68124, 139.76712), new LatLng(35.65858, 139.76712),
                    new LatLng(35.65858, 139.74543)), route.getPoints());
            assertEquals(0, directions("Aincrad").getPoints().size());

            // The turns list of the second menu follows each new route
            DirectionsAdapter adapter = new DirectionsAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(route.getTurns()));
            assertEquals(2, adapter.getCount());
            adapter.updateAdapter(Collections.singletonList("Head <b>north</b>"));
            assertEquals(1, adapter.getCount());
            assertEquals("Head north", ((TextView) adapter.getView(0, null, null).findViewById(R.id.text1)).getText().toString());
        } finally {
            server.stop();
        }
        // With the server down there is nothing to list and no route
        assertEquals(0, places("sta").size());
        assertEquals(0, directions("Tokyo Tower").getPoints().size());
    }
}
