/*
 * Tests the orb MainActivity adds for an installed extension. ExtensionTest.install registers a
 * package with a label and an extension class name. openExtensionOrb finds the extension's
 * ExtendedRadioButton among the orbs, checks its label, taps it and checks that it becomes
 * checked. If the class loads, the extension's view is added to the menu with the theme's font
 * color; if it cannot load, a toast names the extension.
 */
package com.dalmefen.saolauncher.orb;

import static com.dalmefen.engine.extension.ExtensionTest.SAMPLE;
import static com.dalmefen.engine.extension.ExtensionTest.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.view.ExtendedRadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExtensionOrbTest {
    // Starts MainActivity and taps the orb button of the one installed extension
    private static MainActivity openExtensionOrb(String label) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RadioGroup orbs = activity.findViewById(R.id.orbs);
        ExtendedRadioButton button = null;
        // Keeps the last ExtendedRadioButton among the orbs. Each test installs one extension, so
        // that is its button; with none, button stays null and the label check below fails.
        for (int i = 0; i < orbs.getChildCount(); i++) {
            if (orbs.getChildAt(i) instanceof ExtendedRadioButton) {
                button = (ExtendedRadioButton) orbs.getChildAt(i);
            }
        }
        assertEquals(label, button.getApp().getName());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.isChecked());
        return activity;
    }

    @Test
    public void installedExtensionOpensItsViewInTheMenu() {
        install(SAMPLE, "Sample", "com.dalmefen.extension.sample.SampleExtension");
        ViewGroup menu = openExtensionOrb("Sample").findViewById(R.id.menu);
        // The extension's view is the last child added to the menu.
        TextView view = (TextView) menu.getChildAt(menu.getChildCount() - 1);
        assertEquals("Sample extension", view.getText().toString());
        assertTrue(view.isShown());
        // The theme's font color is passed to the extension
        assertEquals(0xFF5A5A5A, view.getCurrentTextColor());
    }

    @Test
    public void extensionWhoseCodeCannotLoadShowsAToast() {
        // The class name is not found in the package, so the orb cannot load its code.
        install("com.example.broken", "Broken", "com.example.broken.Missing");
        MainActivity activity = openExtensionOrb("Broken");
        assertEquals(activity.getString(R.string.error_extension_orb, "Broken"), ShadowToast.getTextOfLatestToast());
    }
}
