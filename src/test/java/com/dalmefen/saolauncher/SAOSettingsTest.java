/*
 * Checks how SAOSettings parses the swipe-position string, maps the language preference to a
 * Locale, and enables orbs from permission and settings. It also checks that SAOAdapter's count
 * and items follow the infinite-scroll preference. put uses commit, so each value is written
 * before the next read.
 */
package com.dalmefen.saolauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.preference.PreferenceManager;

import com.dalmefen.saolauncher.adapter.SAOAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SAOSettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void put(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
	}

	@Test
	public void swipeZonesAreReadFromTheirString() {
		// With nothing saved, there is a single zone at position 0.
		assertArrayEquals(new int[]{0}, SAOSettings.getHUDViews(app));
		SAOSettings.setHUDViews(app, new int[]{1, -200});
		assertArrayEquals(new int[]{1, -200}, SAOSettings.getHUDViews(app));
		put("swipe_pos", ",,5,-3,");
		// Empty segments are skipped, so ",,5,-3," reads as 5 and -3.
		assertArrayEquals(new int[]{5, -3}, SAOSettings.getHUDViews(app));
		SAOSettings.setHUDViews(app, new int[0]);
		// An empty array stays empty when read back and does not fall back to the single default
		// zone.
		assertArrayEquals(new int[0], SAOSettings.getHUDViews(app));
	}

	@Test
	public void languageAndOrbsFollowTheSettings() {
		put("language", "zh-rTW");
		// The resource-qualifier form "zh-rTW" maps to Locale.TRADITIONAL_CHINESE.
		assertEquals(Locale.TRADITIONAL_CHINESE, SAOSettings.getLanguage(app));
		put("language", "es");
		assertEquals("es", SAOSettings.getLanguage(app).getLanguage());

		assertFalse(SAOSettings.isOrbEnabled(app, Orbs.FRIENDS));
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		// The friends orb turns on only once READ_CONTACTS is granted, and the saved false then
		// turns it off again.
		assertTrue(SAOSettings.isOrbEnabled(app, Orbs.FRIENDS));
		SAOSettings.setOrbEnabled(app, Orbs.FRIENDS, false);
		assertFalse(SAOSettings.isOrbEnabled(app, Orbs.FRIENDS));
		// The messages orb is off in this setup.
		assertFalse(SAOSettings.isOrbEnabled(app, Orbs.MESSAGES));
	}

	@Test
	public void menusRepeatTheirItemsWhileScrollingIsInfinite() {
		SAOAdapter<String> adapter = new SAOAdapter<>(app, null, new ArrayList<>(Arrays.asList("a", "b")), MainActivity.Side.Left);
		// In infinite mode, the count is Integer.MAX_VALUE.
		assertEquals(Integer.MAX_VALUE, adapter.getCount());
		// The values fit a cycle of three slots for two items: 3 mod 3 = 0 gives "a", and 5 mod 3
		// = 2 falls on the slot that holds no item.
		assertEquals("a", adapter.getItem(3));
		assertNull(adapter.getItem(5));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_infinite_scroll", false).commit();
		// The preference is read on each call, so the same adapter now reports the finite count of
		// 3.
		assertEquals(3, adapter.getCount());
		assertNull(adapter.getItem(3));
	}
}
