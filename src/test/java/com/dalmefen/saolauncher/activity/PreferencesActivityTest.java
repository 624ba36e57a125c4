/*
 * Robolectric tests that drive PreferencesActivity by tapping preference rows and dialog items,
 * then check what each change causes: the fragment shown, stored settings, started intents,
 * permission requests, toasts, and HUD service stops and starts. The helpers open the activity,
 * flush pending fragment transactions and the main looper so the shown fragment is current, and
 * click preference keys in order, each on the screen the previous click left. Several tests then
 * start MainActivity to confirm that a preference reaches the launcher: sound volume, hidden
 * contacts and apps, and the order and visibility of the orbs.
 */
package com.dalmefen.saolauncher.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider2;
import com.dalmefen.saolauncher.HUD;
import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.Orbs;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.saolauncher.audio.SoundPoolPlayer;
import com.dalmefen.saolauncher.orb.app.App;
import com.dalmefen.saolauncher.orb.app.AppIcon;
import com.dalmefen.saolauncher.orb.friends.Contact;
import com.dalmefen.saolauncher.preference.*;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
    /**
     * Robolectric's application, used as the context for settings, strings and the shadowed
     * services and permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private PreferencesActivity open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its first
        // preference screen is ready for clicks.
        return Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
    }

    private PreferencesActivity open() {
        return open(new Intent(app, PreferencesActivity.class));
    }

    /**
     * A click replaces the fragment through a transaction and main-looper work. Running both first
     * makes the fragment at android.R.id.content the screen just opened; without this the lookup
     * can still return the previous screen.
     */
    private static PreferenceFragment shown(PreferencesActivity activity) {
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    // Clicks a preference of the shown screen, as a tap on its row does
    private static PreferenceFragment click(PreferencesActivity activity, String... keys) {
        // Each key is looked up on the screen shown at that moment, so ("swipe", "swipe_show")
        // opens the swipe screen and then taps swipe_show inside it. A key missing from that
        // screen gives null and fails the test with a NullPointerException.
        for (String key : keys) {
            PreferenceFragment fragment = shown(activity);
            fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        }
        return shown(activity);
    }

    private static void pick(int index) {
        // Taps an item of the latest alert dialog's list, then idles the looper so the save and
        // restart that the choice triggers run before the caller checks them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shadow application queues stopped and started services, so each call consumes one stop
     * and one start of HUD. Two restarts in a row need two calls.
     */
    private void assertHUDRestarted() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HUD.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(HUD.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void eachOptionOpensItsScreenUpgradeReachesBillingOptOutReachesAnalytics() {
        PreferencesActivity activity = open();
        PreferenceFragment main = shown(activity);
        // No telephony here: no messages screen
        assertNull(main.findPreference("sms"));

        // The upgrade preference comes first while not pro; billing answers unpaid
        Preference upgrade = ((PreferenceGroup) main.findPreference("options")).getPreference(0);
        // The group's first child is checked by its title, since the upgrade row has no key to
        // find it by.
        assertEquals(app.getString(R.string.preferences_title_upgrade), upgrade.getTitle());
        upgrade.performClick(main.getPreferenceScreen());
        assertFalse(SAOSettings.isPro(app));

        // The analytics opt-out reaches analytics
        GoogleAnalytics.getInstance(app).setAppOptOut(false);
        // opt_out is expected to flip the analytics opt-out from the false set just above to true.
        click(activity, "opt_out");
        assertTrue(GoogleAnalytics.getInstance(app).getAppOptOut());

        // Without the overlay permission, swipe asks for it first
        click(activity, "swipe");
        // The overlay permission screen is started for a result. Granting overlays right after
        // lets later swipe clicks open the swipe screen itself.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);

        // Friends asks for the contacts permission first; once it is granted, its screen opens
        click(activity, "contacts");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(Orbs.getPermissionsForOrb(Orbs.FRIENDS), request.requestedPermissions);
        // Robolectric does not answer the permission request by itself, so the test grants the
        // permissions and then delivers the result by hand.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ContactsPreferencesFragment.class, shown(activity).getClass());
        // popBackStackImmediate returns true only when a back-stack entry was popped, so this
        // proves the friends screen was added to the back stack.
        assertTrue(activity.getFragmentManager().popBackStackImmediate());

        // Each row holds the main-screen key to tap, the fragment class it must open and a key
        // that must exist on that screen.
        Object[][] screens = {
                {"swipe", SwipePreferencesFragment.class, "swipe_width_2"},
                {"contacts", ContactsPreferencesFragment.class, "contacts_filter"},
                {"apps", AppsPreferencesFragment.class, "apps_filter"},
                {"audio", AudioPreferencesFragment.class, "sound_volume"},
                {"miscellaneous", MiscellaneousPreferencesFragment.class, "custom_userimage"}};
        for (Object[] screen : screens) {
            PreferenceFragment fragment = click(activity, (String) screen[0]);
            assertEquals(screen[1], fragment.getClass());
            assertNotNull(fragment.findPreference((String) screen[2]));
            assertTrue(activity.getFragmentManager().popBackStackImmediate());
            // After the pop, the very same main fragment object is shown again, not a new one.
            assertEquals(main, shown(activity));
        }
    }

    @Test
    public void swipeChangesRestartTheHUD() {
        // Overlays are allowed before the activity opens, so tapping swipe opens its screen
        // instead of the permission request.
        ShadowSettings.setCanDrawOverlays(true);
        PreferencesActivity activity = open();
        // Toggling swipe_show is expected to restart the HUD once.
        click(activity, "swipe", "swipe_show");
        assertHUDRestarted();
        // Each zone keeps its own side: the screen offers no trigger side
        assertNull(shown(activity).findPreference("swipe_indicator_side"));

        // The width is stored as an int, then the HUD restarts
        click(activity, "swipe_width_2");
        // The width dialog's view is a SeekBar. Progress 30, confirmed with the positive button,
        // is stored as the int 30.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) shadowOf(dialog).getView()).setProgress(30);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertHUDRestarted();
        assertEquals(30, SAOSettings.getSwipeWidth(app));
    }

    @Test
    public void orbSoundsPlayAtTheChosenVolume() {
        // Progress 35 on the volume dialog is expected below as a playback volume of 0.35, that
        // is, progress divided by 100.
        click(open(), "audio", "sound_volume");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) shadowOf(dialog).getView()).setProgress(35);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Tapping the settings orb of a fresh MainActivity plays the confirm sound through the
        // shared default player.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.settings).performClick();
        // The SoundPool sits in the private field mShortPlayer, so it is read by reflection to
        // reach its shadow's recorded playbacks.
        SoundPool pool = ReflectionHelpers.getField(SoundPoolPlayer.getDefault(app), "mShortPlayer");
        // The first recorded play of the confirm sound must have left volume exactly 0.35, since
        // the delta is 0.
        assertEquals(0.35f, shadowOf(pool).getResourcePlaybacks(R.raw.confirm).get(0).leftVolume, 0);
    }

    @Test
    public void languageAndThemeChangesRestartTheScreen() {
        PreferencesActivity activity = open();
        click(activity, "language");
        // The second language entry is the one the new screen below must show as "es".
        pick(1);
        // A language change finishes the screen and starts a new PreferencesActivity, whose intent
        // is reused to open it.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), restart.getComponent().getClassName());

        // The new screen speaks the chosen language and restarts the HUD
        activity = open(restart);
        assertEquals("es", activity.getResources().getConfiguration().locale.getLanguage());
        // The HUD restart is expected from the new screen, after it opens in the chosen language.
        assertHUDRestarted();

        click(activity, "theme");
        // A theme change also finishes the screen. Its restart intent carries theme_restart set to
        // true.
        pick(0);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("theme_restart", false));
    }

    /**
     * Native graphics mode makes Robolectric decode bitmaps with the real graphics library, so a
     * text file really fails to decode as an image.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customUserImageIsLockedWhileNotProAndMustBeAnImage() throws Exception {
        PreferencesActivity activity = open();
        // While not pro, tapping custom_userimage only shows the locked-feature toast and starts
        // no picker.
        click(activity, "miscellaneous", "custom_userimage");
        assertEquals(app.getString(R.string.feature_locked), ShadowToast.getTextOfLatestToast());

        SAOSettings.setIsPro(app, true);
        click(activity, "custom_userimage");
        // Once pro, the same row starts an ACTION_GET_CONTENT picker for a result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File notAnImage = File.createTempFile("notes", ".txt");
        Files.write(notAnImage.toPath(), "Link start".getBytes(StandardCharsets.UTF_8));
        // A text file is handed back as the picked content with RESULT_OK.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAnImage)));
        assertEquals(app.getString(R.string.error_user_image), ShadowToast.getTextOfLatestToast());
        // The file that fails to decode leaves no icon stored under "userimage".
        assertNull(AppIcon.getIcon(app, "userimage"));
    }

    // Opens an orb of MainActivity and lists the first rows of its menu
    private static List<String> orbRows(int button, int menu) {
        // MainActivity is made visible before the orb button is clicked; idling afterwards lets
        // the orb's menu fill its list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(menu).findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        // The rows are built straight from the adapter, whether or not they are laid out. The list
        // must hold at least four rows.
        for (int i = 0; i < 4; i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text1)).getText().toString());
        }
        return rows;
    }

    @Test
    public void hiddenContactAndAppLeaveTheirOrbs() {
        // The app and contact memory caches are cleared, so the orbs read fresh lists instead of
        // ones cached by another test.
        App.invalidateMemCache();
        Contact.invalidateMemCache();
        shadowOf(app).grantPermissions(Orbs.getPermissionsForOrb(Orbs.FRIENDS));
        // Registers the contacts provider under the contacts authority, so the inserts below go to
        // a real contacts database.
        Robolectric.setupContentProvider(ContactsProvider2.class, ContactsContract.AUTHORITY);
        for (String name : new String[] {"Asuna", "Kirito"}) {
            // A raw contact is inserted first; its id links the name and phone rows that follow.
            long id = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
            // For StructuredName rows DATA1 is the display name, and for Phone rows it is the
            // number.
            for (String[] row : new String[][] {{StructuredName.CONTENT_ITEM_TYPE, name}, {Phone.CONTENT_ITEM_TYPE, "555-0100"}}) {
                ContentValues values = new ContentValues();
                values.put(Data.RAW_CONTACT_ID, id);
                values.put(Data.MIMETYPE, row[0]);
                values.put(Data.DATA1, row[1]);
                app.getContentResolver().insert(Data.CONTENT_URI, values);
            }
        }
        // Both the contact and the launcher's own app are listed before anything is hidden.
        assertTrue(orbRows(R.id.friends, R.id.friends_menu).contains("Kirito"));
        assertTrue(orbRows(R.id.app_drawer, R.id.app_drawer_menu).contains("SAO Launcher"));

        // The key display_contact_2 is expected to hide Kirito, the second contact inserted; app
        // keys end with the package name instead.
        click(open(), "contacts", "contacts_filter", "display_contact_2");
        click(open(), "apps", "apps_filter", "display_app_" + app.getPackageName());

        // After the two filters are tapped, Asuna stays in the friends orb, while Kirito and the
        // launcher leave their orbs.
        List<String> friends = orbRows(R.id.friends, R.id.friends_menu);
        assertTrue(friends.contains("Asuna"));
        assertFalse(friends.contains("Kirito"));
        assertFalse(orbRows(R.id.app_drawer, R.id.app_drawer_menu).contains("SAO Launcher"));
    }

    @Test
    public void orbsOrderHidesAndMovesOrbsOfMainActivity() {
        // Both permissions are granted so the Friends and Player orbs can appear in MainActivity.
        shadowOf(app).grantPermissions(Orbs.getPermissionsForOrb(Orbs.FRIENDS));
        shadowOf(app).grantPermissions(Orbs.getPermissionsForOrb(Orbs.PLAYER));
        // The orbs_order row starts OrbOrderActivity instead of opening a preference fragment.
        Intent intent = shadowOf(click(open(), "orbs_order").getActivity()).getNextStartedActivity();
        assertEquals(OrbOrderActivity.class.getName(), intent.getComponent().getClassName());

        // Settings, Player, Friends, Apps: hide the player, move the apps up
        OrbOrderActivity order = Robolectric.buildActivity(OrbOrderActivity.class, intent).setup().get();
        ListView list = order.findViewById(R.id.list);
        // The row at index 1 must be the Player orb; clicking its checkbox hides that orb.
        CheckBox player = list.getAdapter().getView(1, null, list).findViewById(R.id.orb_enabled);
        assertEquals(app.getString(R.string.orb_player), player.getText().toString());
        player.performClick();
        // Moving row 3 (Apps) up once gives Settings, Player, Apps, Friends. With Player hidden,
        // MainActivity shows three orbs: Settings, Apps, Friends.
        list.getAdapter().getView(3, null, list).findViewById(R.id.orb_up).performClick();

        ViewGroup orbs = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.orbs);
        assertEquals(3, orbs.getChildCount());
        assertEquals(R.id.settings, orbs.getChildAt(0).getId());
        assertEquals(R.id.app_drawer, orbs.getChildAt(1).getId());
        assertEquals(R.id.friends, orbs.getChildAt(2).getId());
    }
}
