/*
 * Drives HUDEditMode, the editor for swipe zones. It shows the saved zones as draggable containers
 * around a HUDView and adds a new zone only in pro. Saving writes the positions and restarts the
 * HUD service. A zone dropped on the delete box is removed, and right-side zones stay on the right
 * edge after a configuration change. zones picks out the containers by their HUDView child, and
 * idle advances 3 s of fake time so delayed work runs.
 */
package com.dalmefen.saolauncher.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dalmefen.saolauncher.HUD;
import com.dalmefen.saolauncher.HUDView;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HUDEditModeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static List<View> zones(HUDEditMode activity) {
        // The first child of android.R.id.content is the editor's own root layout.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        List<View> zones = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // Only containers whose first child is a HUDView count as zones; buttons and the
            // delete box are skipped.
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof HUDView) {
                zones.add(child);
            }
        }
        return zones;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void idle() {
        // Three seconds of fake time lets delayed or animated work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void showsSavedZonesAddsOneWhenAllowedAndSaveRestartsHUDWithThem() {
        SAOSettings.setHUDViews(app, new int[]{1, -200});
        ActivityController<HUDEditMode> controller = Robolectric.buildActivity(HUDEditMode.class).setup();
        HUDEditMode activity = controller.get();
        List<View> zones = zones(activity);
        assertEquals(2, zones.size());
        // Entry 1 is placed at the top left, with no translation.
        assertEquals(0f, zones.get(0).getTranslationX(), 0);
        assertEquals(0f, zones.get(0).getTranslationY(), 0);
        // Entry -200 sits at the right edge, at width minus 15, and 200 px down; the rotation test
        // checks the same rule as width minus the zone's width.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels - 15, zones.get(1).getTranslationX(), 0);
        assertEquals(200f, zones.get(1).getTranslationY(), 0);

        activity.findViewById(R.id.add).performClick();
        // Without pro, add shows the locked-feature toast and leaves the count at two.
        assertEquals(app.getString(R.string.feature_locked), ShadowToast.getTextOfLatestToast());
        assertEquals(2, zones(activity).size());

        SAOSettings.setIsPro(app, true);
        activity.findViewById(R.id.add).performClick();
        assertEquals(3, zones(activity).size());

        // Clearing the started services makes the next one read the restart that save triggers.
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.save).performClick();
        // The added zone is saved as 1, the same value as the first zone.
        assertArrayEquals(new int[]{1, -200, 1}, SAOSettings.getHUDViews(app));
        controller.pause().stop().destroy();

        // Overlay permission is set before the restarted service is created, or it would add no
        // windows.
        ShadowSettings.setCanDrawOverlays(true);
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(HUD.class.getName(), restart.getComponent().getClassName());
        HUD hud = Robolectric.buildService(HUD.class, restart).create().get();
        WindowManager wm = (WindowManager) hud.getSystemService(Context.WINDOW_SERVICE);
        // The restarted service adds one window per saved position, which makes three.
        assertEquals(3, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());
    }

    @Test
    public void draggingZoneOntoDeleteBoxRemovesIt() {
        SAOSettings.setHUDViews(app, new int[]{1, -200});
        ActivityController<HUDEditMode> controller = Robolectric.buildActivity(HUDEditMode.class).setup();
        HUDEditMode activity = controller.get();
        // Idling first lets the editor's setup work finish before touches begin.
        idle();
        View zone = zones(activity).get(0);
        View other = zones(activity).get(1);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;

        // Drags from inside the zone to the bottom middle, 10 px above the bottom edge, where the
        // delete box lies.
        touch(zone, MotionEvent.ACTION_DOWN, 5, 50);
        touch(zone, MotionEvent.ACTION_MOVE, width / 2f, height - 10);
        touch(zone, MotionEvent.ACTION_UP, width / 2f, height - 10);
        // The other zone is touched while the dropped one still falls into the box
        touch(other, MotionEvent.ACTION_DOWN, width - 5, 210);
        // After idling, only the dropped zone has been removed.
        idle();
        assertEquals(Collections.singletonList(other), zones(activity));

        touch(other, MotionEvent.ACTION_MOVE, width / 2f, height - 10);
        touch(other, MotionEvent.ACTION_UP, width / 2f, height - 10);
        idle();
        assertEquals(0, zones(activity).size());

        activity.findViewById(R.id.save).performClick();
        // Saving with no zones stores an empty list, not the default single zone.
        assertEquals(0, SAOSettings.getHUDViews(app).length);
        controller.pause().stop().destroy();
    }

    @Test
    public void configurationChangeKeepsEveryZoneAtItsSide() {
        // Both entries are negative, so both zones sit on the right side.
        SAOSettings.setHUDViews(app, new int[]{-100, -200});
        ActivityController<HUDEditMode> controller = Robolectric.buildActivity(HUDEditMode.class).setup();
        HUDEditMode activity = controller.get();
        idle();
        // Switches to landscape and announces the change, so the editor re-reads the width and
        // moves its zones.
        RuntimeEnvironment.setQualifiers("+land");
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        for (View zone : zones(activity)) {
            // Each zone's left edge is the new width minus its own width, which keeps it flush
            // with the right edge.
            assertEquals(width - zone.getWidth(), zone.getTranslationX(), 0);
        }
        controller.pause().stop().destroy();

        // With every zone deleted, nothing is left to move
        SAOSettings.setHUDViews(app, new int[0]);
        controller = Robolectric.buildActivity(HUDEditMode.class).setup();
        // With no zones, the configuration change must still be handled, and nothing is added.
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        assertEquals(0, zones(controller.get()).size());
        controller.pause().stop().destroy();
    }
}
