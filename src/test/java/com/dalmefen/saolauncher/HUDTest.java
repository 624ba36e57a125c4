/*
 * Tests the HUD overlay service end to end. A boot broadcast starts the service, and the service
 * adds one window per saved swipe position. A swipe on a window starts MainActivity with the
 * matching side, and destroying the service removes the windows. The tests also cover the
 * persistent notification's stop action and the preference that hides it, and they check that no
 * window appears without overlay permission. The zones helper reads windows from Robolectric's
 * shadow window manager, and touch dispatches synthetic events.
 */
package com.dalmefen.saolauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HUDTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static List<View> zones(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Returns the views currently added through that context's window manager, in the order
        // they were added.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both set to now; meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void bootAddsOneZonePerSavedPositionAndSwipeOpensMainActivityOnThatSide() {
        // Overlay permission must be granted before the service is created, or no zone is added,
        // as the last test shows.
        ShadowSettings.setCanDrawOverlays(true);
        // Per the assertions below, entry 1 gives a left zone at y 0 and entry -200 gives a right
        // zone at y 200.
        SAOSettings.setHUDViews(app, new int[]{1, -200});
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the boot broadcast, so the receiver's startService call is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HUD.class.getName(), started.getComponent().getClassName());

        // Starts the service with the intent the boot receiver sent, with flags 0 and startId 1.
        ServiceController<HUD> controller = Robolectric.buildService(HUD.class, started).create().startCommand(0, 1);
        List<View> zones = zones(controller.get());
        assertEquals(2, zones.size());
        WindowManager.LayoutParams left = (WindowManager.LayoutParams) zones.get(0).getLayoutParams();
        WindowManager.LayoutParams right = (WindowManager.LayoutParams) zones.get(1).getLayoutParams();
        assertTrue(zones.get(0) instanceof HUDView);
        assertEquals(Gravity.TOP | Gravity.LEFT, left.gravity);
        assertEquals(0, left.y);
        assertEquals(Gravity.TOP | Gravity.RIGHT, right.gravity);
        assertEquals(200, right.y);

        // A short move launches nothing, a swipe of 50dp down does
        touch(zones.get(0), MotionEvent.ACTION_DOWN, 5, 10);
        // Moving from y 10 to y 40 is 30 px of travel, which is below the launch distance.
        touch(zones.get(0), MotionEvent.ACTION_MOVE, 5, 40);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Moving to y 70 makes 60 px of travel from the down point, which passes the distance and
        // launches.
        touch(zones.get(0), MotionEvent.ACTION_MOVE, 5, 70);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launched.getComponent().getClassName());
        assertEquals("Left", launched.getStringExtra("side"));

        // The coordinates are local to the right zone's own view.
        touch(zones.get(1), MotionEvent.ACTION_DOWN, 315, 10);
        touch(zones.get(1), MotionEvent.ACTION_MOVE, 315, 70);
        assertEquals("Right", shadowOf(app).getNextStartedActivity().getStringExtra("side"));

        controller.destroy();
        // After destroy, the shadow window manager lists no views for the application context
        // either.
        assertEquals(0, zones(app).size());
    }

    @Test
    public void persistentNotificationActionStopsService() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        HUD hud = Robolectric.buildService(HUD.class).create().get();
        // The service posts a foreground notification during create when the preference is left at
        // its default.
        Notification notification = shadowOf(hud).getLastForegroundNotification();
        assertNotNull(notification);
        // Sends the first action's PendingIntent; idling then delivers it, and the service calls
        // stopSelf.
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(hud).isStoppedBySelf());

        // apply updates the in-memory preferences at once, so the next service create already
        // reads false.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_persistent_notification", false).apply();
        hud = Robolectric.buildService(HUD.class).create().get();
        assertNull(shadowOf(hud).getLastForegroundNotification());
    }

    @Test
    public void noZoneWithoutOverlayPermission() {
        // With overlay permission denied, create adds no window at all.
        ShadowSettings.setCanDrawOverlays(false);
        HUD hud = Robolectric.buildService(HUD.class).create().get();
        assertEquals(0, zones(hud).size());
    }
}
