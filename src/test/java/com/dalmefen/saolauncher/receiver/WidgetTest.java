/*
 * Creates a widget from Widget with the widget layout, clicks button1 in its rendered views, and
 * checks that the click opens MainActivity with stay_awake set to true.
 */
package com.dalmefen.saolauncher.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void buttonBroadcastOpensMainActivityStayingAwake() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(Widget.class, R.layout.widget);
        widgets.getViewFor(id).findViewById(R.id.button1).performClick();
        // Idling delivers the click's broadcast before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("stay_awake", false));
    }
}
