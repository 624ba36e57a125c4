/*
 * Checks two view helpers: reverseLayout puts a LinearLayout's children in mirror order, and
 * flipBackground swaps a view's background so that a second call brings back the original drawable
 * object.
 */
package com.dalmefen.saolauncher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UIUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void reverseLayoutMirrorsTheChildrenKeepingTheirParams() {
        LinearLayout layout = new LinearLayout(app);
        View icon = new View(app), text = new View(app), arrow = new View(app);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(10, 20);
        layout.addView(icon, iconParams);
        layout.addView(text);
        layout.addView(arrow);

        // Icon, text, arrow must become arrow, text, icon, with the middle child unmoved and the
        // very same params object still on icon, so children are moved rather than rebuilt.
        UIUtil.reverseLayout(layout);

        assertEquals(3, layout.getChildCount());
        assertSame(arrow, layout.getChildAt(0));
        assertSame(text, layout.getChildAt(1));
        assertSame(icon, layout.getChildAt(2));
        assertSame(iconParams, icon.getLayoutParams());
    }

    @Test
    public void flipBackgroundTwiceRestoresIt() {
        View arrow = new View(app);
        Drawable background = new ColorDrawable(0xFF00FF00);
        arrow.setBackground(background);

        UIUtil.flipBackground(arrow);
        // The first flip installs a different drawable; the second must return the exact original
        // object, not an equal copy.
        assertNotSame(background, arrow.getBackground());
        UIUtil.flipBackground(arrow);
        assertSame(background, arrow.getBackground());
    }
}
