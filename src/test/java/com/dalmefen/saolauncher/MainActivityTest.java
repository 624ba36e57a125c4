/*
 * Drives MainActivity on Robolectric through its side layout, orb order and visibility, and the
 * settings, apps and friends menus. The helpers do the groundwork: start builds a visible
 * activity, and open taps an orb and returns the ListView of its menu. rows, find and tap read the
 * endless adapter counting from the first visible position. install registers fake packages, and
 * contact and data insert rows into a real contacts provider. setUp grants the contacts permission
 * and clears the caches before each test, so packages and contacts from an earlier test are not
 * served again.
 */
package com.dalmefen.saolauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider2;
import com.dalmefen.saolauncher.activity.PreferencesActivity;
import com.dalmefen.saolauncher.activity.StoreActivity;
import com.dalmefen.saolauncher.orb.app.App;
import com.dalmefen.saolauncher.orb.friends.Contact;
import com.dalmefen.saolauncher.view.SAODialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The friends orb is enabled only while READ_CONTACTS is granted, as SAOSettingsTest
		// checks.
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		App.invalidateMemCache();
		Contact.invalidateMemCache();
	}

	private MainActivity start(Intent intent) {
		// setup runs the lifecycle to resumed, and visible attaches the window so layout runs and
		// sizes such as getWidth are nonzero.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
	}

	private MainActivity start() {
		return start(new Intent(app, MainActivity.class));
	}

	private static void idle(long millis) {
		// idleFor advances the looper's fake clock and runs every task due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	// Taps an orb button and returns the list of the menu it opened
	private static ListView open(MainActivity activity, int button, int menu) {
		activity.findViewById(button).performClick();
		// 100 ms of fake time lets the work posted by the click run before the menu layout is
		// checked.
		idle(100);
		View layout = activity.findViewById(menu);
		assertTrue(layout.isShown());
		return layout.findViewById(R.id.list);
	}

	private static String row(ListView list, int position) {
		// Builds a fresh row for the position (convertView is null) and reads its text1 label.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text1)).getText().toString();
	}

	// The rows from the top of the endless list
	private static List<String> rows(ListView list, int count) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// The list is endless and wraps around, so positions are counted from the first
			// visible row; for example, a three-item menu yields the first item again as its
			// fourth row.
			rows.add(row(list, list.getFirstVisiblePosition() + i));
		}
		return rows;
	}

	private static int find(ListView list, String text) {
		int first = list.getFirstVisiblePosition();
		// Only the 20 rows after the first visible one are searched; because the list repeats, any
		// item in a short menu appears inside that window.
		for (int i = first; i < first + 20; i++) {
			if (text.equals(row(list, i))) {
				return i;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	// Taps the row showing the text, as a finger on the list does
	private static int tap(ListView list, String text) {
		int position = find(list, text);
		// Clicks by position, with a null view and the position used as the id, and then gives the
		// click 500 ms to run.
		list.performItemClick(null, position, position);
		idle(500);
		return position;
	}

	private Intent next(MainActivity activity) {
		// Pops the next recorded startActivity intent, or returns null when none is queued.
		return shadowOf(activity).getNextStartedActivity();
	}

	private void install(String packageName, String label, boolean launchable) throws Exception {
		ApplicationInfo appInfo = new ApplicationInfo();
		appInfo.packageName = packageName;
		// nonLocalizedLabel becomes the label the launcher shows, for example "Tetris" for the
		// games package.
		appInfo.nonLocalizedLabel = label;
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = appInfo;
		shadowOf(app.getPackageManager()).installPackage(info);
		// Only launchable packages get a MAIN/LAUNCHER activity named Main; the Play Store entry
		// is installed without one and is only detected as a package.
		if (launchable) {
			ComponentName main = new ComponentName(packageName, packageName + ".Main");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		}
	}

	private long contact(String name, String... numbers) {
		// Inserts an empty raw contact and takes its id from the returned URI.
		long id = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		data(id, StructuredName.CONTENT_ITEM_TYPE, name, false);
		for (int i = 0; i < numbers.length; i++) {
			// Marks only the last number as primary, so for Kirito 555-0199 is primary, and that
			// is the number the call later dials.
			data(id, Phone.CONTENT_ITEM_TYPE, numbers[i], i == numbers.length - 1);
		}
		return id;
	}

	private void data(long id, String mimetype, String value, boolean primary) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		values.put(ContactsContract.Data.MIMETYPE, mimetype);
		values.put(ContactsContract.Data.DATA1, value);
		values.put(ContactsContract.Data.IS_PRIMARY, primary ? 1 : 0);
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
	}

	@Test
	public void orbColumnOpensOnTheLeftOrMirroredOnTheRight() {
		MainActivity left = start();
		View orbs = left.findViewById(R.id.orb_scroll);
		// By default the orb column starts at the left edge, and the ad view is present while the
		// app is not pro.
		assertEquals(0, orbs.getLeft());
		assertNotNull(left.findViewById(R.id.ad_view));

		MainActivity right = start(new Intent(app, MainActivity.class).putExtra("side", "Right"));
		ViewGroup root = right.findViewById(R.id.main);
		orbs = right.findViewById(R.id.orb_scroll);
		// With side "Right", the column's right edge sits at the root's width.
		assertEquals(root.getWidth(), orbs.getRight());
		// The menus open from the orbs towards the middle
		open(right, R.id.settings, R.id.settings_menu);
		View menu = right.findViewById(R.id.settings_menu);
		int[] menuPos = new int[2];
		int[] orbsPos = new int[2];
		menu.getLocationOnScreen(menuPos);
		orbs.getLocationOnScreen(orbsPos);
		// The menu's right edge meets the column's left edge, so the menu opens towards the
		// middle.
		assertEquals(orbsPos[0], menuPos[0] + menu.getWidth());
	}

	@Test
	public void disabledOrbIsHiddenAndSavedOrderFollowed() {
		// Disables the player orb, gives the other three orbs the order 0, 1, 2, and sets pro.
		SAOSettings.setOrbEnabled(app, Orbs.PLAYER, false);
		SAOSettings.setOrbOrder(app, Orbs.APPS, 0);
		SAOSettings.setOrbOrder(app, Orbs.FRIENDS, 1);
		SAOSettings.setOrbOrder(app, Orbs.SETTINGS, 2);
		SAOSettings.setIsPro(app, true);
		MainActivity activity = start();
		ViewGroup group = activity.findViewById(R.id.orbs);
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			ids.add(group.getChildAt(i).getId());
		}
		// The children follow the saved order, and the disabled orb is not added at all.
		assertEquals(Arrays.asList(R.id.app_drawer, R.id.friends, R.id.settings), ids);
		assertNull(activity.findViewById(R.id.player));
		// Pro removes the ad view.
		assertNull(activity.findViewById(R.id.ad_view));
	}

	@Test
	public void settingsOrbOpensOptionsHelpUpgradeAndStore() throws Exception {
		MainActivity activity = start();
		ListView list = open(activity, R.id.settings, R.id.settings_menu);
		// Without the Play Store installed there are three items, and the fourth row wraps back to
		// "Options".
		assertEquals(Arrays.asList("Options", "Help", "Upgrade", "Options"), rows(list, 4));

		tap(list, "Options");
		assertEquals(PreferencesActivity.class.getName(), next(activity).getComponent().getClassName());

		tap(list, "Help");
		SAODialog dialog = (SAODialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		tap(list, "Upgrade");
		// Robolectric has no billing service, so the upgrade shows a toast and pro stays false.
		assertEquals("In-app billing is unavailable", ShadowToast.getTextOfLatestToast());
		assertFalse(SAOSettings.isPro(activity));

		// A new activity is needed for the menu to offer "Store" once the Play Store package is
		// installed.
		install("com.android.vending", "Play Store", false);
		activity = start();
		list = open(activity, R.id.settings, R.id.settings_menu);
		tap(list, "Store");
		assertEquals(StoreActivity.class.getName(), next(activity).getComponent().getClassName());
	}

	@Test
	public void appsOrbListsStartsAndCountsApps() throws Exception {
		install("com.example.alpha", "Alpha", true);
		install("com.example.zulu", "Zulu", true);
		install("com.example.games", "Tetris", true);
		// Putting the games package in the folder "Games" makes the folder, not Tetris, show at
		// the top level.
		SAOSettings.setAppFolder(app, "com.example.games", "Games");
		// Most used first
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("apps_sort", "2").apply();
		// Zulu is opened once, so it ranks above Alpha, which has never been opened.
		SAOSettings.appOpened(app, "com.example.zulu");

		MainActivity activity = start();
		ListView list = open(activity, R.id.app_drawer, R.id.app_drawer_menu);
		// The launcher under test lists itself as "SAO Launcher"; the fifth row wraps back to the
		// folder.
		assertEquals(Arrays.asList("Games", "Zulu", "Alpha", "SAO Launcher", "Games"), rows(list, 5));

		tap(list, "Alpha");
		assertEquals("com.example.alpha", next(activity).getComponent().getPackageName());
		// Launching through the menu raises Alpha's open count from 0 to 1.
		assertEquals(1, SAOSettings.getTimesAppOpened(app, "com.example.alpha"));

		// A new activity is started, since tapping Alpha left this one launching another app.
		activity = start();
		list = open(activity, R.id.app_drawer, R.id.app_drawer_menu);
		tap(list, "Games");
		View folder = activity.findViewById(R.id.apps_menu2);
		assertTrue(folder.isShown());
		// The folder opens a second menu whose first row is the folder's only app.
		assertEquals("Tetris", rows(folder.findViewById(R.id.list), 1).get(0));
	}

	@Test
	public void friendsOrbCallsOrOpensContacts() {
		// Registers the platform contacts provider under the contacts authority so that the
		// inserts below are stored and queried.
		Robolectric.setupContentProvider(ContactsProvider2.class, ContactsContract.AUTHORITY);
		contact("Kirito", "555-0100", "555-0199");
		long asuna = contact("Asuna", "555-0200");
		// Klein is given no phone number.
		contact("Klein");

		MainActivity activity = start();
		ListView list = open(activity, R.id.friends, R.id.friends_menu);
		// The contacts are listed by name, and the third row reads empty.
		assertEquals(Arrays.asList("Asuna", "Kirito", ""), rows(list, 3));

		int position = tap(list, "Kirito");
		// Child views are indexed from the first visible row, so the visible index is the position
		// minus that row.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		for (int id : new int[]{R.id.call, R.id.message, R.id.cancel}) {
			assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
		}
		row.findViewById(R.id.call).performClick();
		idle(500);
		Intent call = next(activity);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call dials the primary number, 555-0199.
		assertEquals("tel:555-0199", call.getDataString());

		position = find(list, "Asuna");
		// Calls the long-click listener directly; it opens the contact view for the id that
		// contact returned.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		Intent view = next(activity);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, asuna), view.getData());
	}
}
