package com.dalmefen.saolauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.provider.Settings;
import android.widget.SeekBar;

import com.dalmefen.saolauncher.HUD;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.saolauncher.preference.AppsPreferencesFragment;
import com.dalmefen.saolauncher.preference.AudioPreferencesFragment;
import com.dalmefen.saolauncher.preference.ContactsPreferencesFragment;
import com.dalmefen.saolauncher.preference.MiscellaneousPreferencesFragment;
import com.dalmefen.saolauncher.preference.SwipePreferencesFragment;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static PreferencesActivity open(Intent intent) {
        return Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
    }

    static PreferenceFragment shown(PreferencesActivity activity) {
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    // Clicks a preference of the shown screen, as a tap on its row does
    static PreferenceFragment click(PreferencesActivity activity, String key) {
        PreferenceFragment fragment = shown(activity);
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        return shown(activity);
    }

    private void assertHUDRestarted() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HUD.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(HUD.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void eachOptionOpensItsScreenAndUpgradeReachesBilling() {
        PreferencesActivity activity = open(new Intent(app, PreferencesActivity.class));
        PreferenceFragment main = shown(activity);
        // No telephony here: no messages screen
        assertNull(main.findPreference("sms"));

        // The upgrade preference comes first while not pro; billing answers unpaid
        Preference upgrade = ((PreferenceGroup) main.findPreference("options")).getPreference(0);
        assertEquals(app.getString(R.string.preferences_title_upgrade), upgrade.getTitle());
        upgrade.performClick(main.getPreferenceScreen());
        assertFalse(SAOSettings.isPro(app));

        // Without the overlay permission, swipe asks for it first
        click(activity, "swipe");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);

        Object[][] screens = {
                {"swipe", SwipePreferencesFragment.class, "swipe_width_2"},
                {"contacts", ContactsPreferencesFragment.class, "contacts_filter"},
                {"apps", AppsPreferencesFragment.class, "apps_filter"},
                {"audio", AudioPreferencesFragment.class, "sound_volume"},
                {"miscellaneous", MiscellaneousPreferencesFragment.class, "custom_userimage"}};
        for (Object[] screen : screens) {
            Fragment fragment = click(activity, (String) screen[0]);
            assertEquals(screen[1], fragment.getClass());
            assertNotNull(((PreferenceFragment) fragment).findPreference((String) screen[2]));
            System.out.println("DBG before " + activity.getFragmentManager().getBackStackEntryCount() + " saved=" + activity.getFragmentManager().isStateSaved());
            activity.onBackPressed();
            System.out.println("DBG after " + activity.getFragmentManager().getBackStackEntryCount() + " finishing=" + activity.isFinishing());
            assertEquals(main, shown(activity));
        }
    }

    @Test
    public void swipeChangesRestartTheHUD() {
        ShadowSettings.setCanDrawOverlays(true);
        PreferencesActivity activity = open(new Intent(app, PreferencesActivity.class));
        click(activity, "swipe");

        click(activity, "swipe_show");
        assertHUDRestarted();

        // The width is stored as an int, then the HUD restarts
        click(activity, "swipe_width_2");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) shadowOf(dialog).getView()).setProgress(30);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertHUDRestarted();
        assertEquals(30, SAOSettings.getSwipeWidth(app));
    }

    @Test
    public void languageAndThemeChangesRestartTheScreen() {
        PreferencesActivity activity = open(new Intent(app, PreferencesActivity.class));
        click(activity, "language");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), restart.getComponent().getClassName());

        // The new screen speaks the chosen language and restarts the HUD
        activity = open(restart);
        assertEquals("es", activity.getResources().getConfiguration().locale.getLanguage());
        assertHUDRestarted();

        click(activity, "theme");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("theme_restart", false));
    }

    @Test
    public void analyticsOptOutReachesAnalytics() {
        PreferencesActivity activity = open(new Intent(app, PreferencesActivity.class));
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(app);
        analytics.setAppOptOut(false);
        click(activity, "opt_out");
        assertTrue(analytics.getAppOptOut());
        click(activity, "opt_out");
        assertFalse(analytics.getAppOptOut());
    }

    @Test
    public void customUserImageIsLockedWhileNotPro() {
        PreferencesActivity activity = open(new Intent(app, PreferencesActivity.class));
        click(activity, "miscellaneous");
        click(activity, "custom_userimage");
        assertEquals(app.getString(R.string.feature_locked), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        SAOSettings.setIsPro(app, true);
        click(activity, "custom_userimage");
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
