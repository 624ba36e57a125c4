/*
 * Describes one selectable orb by display name and key: built-in orbs use fixed keys, and
 * extension apps use their package name. getOrbs builds the full list. Settings, player, friends
 * and apps are always added, messages and map only when the device supports them, then one entry
 * for each extension app. The list is then sorted by each key's saved order. getPermissionsForOrb
 * maps a built-in key to that orb's permissions.
 */
package com.dalmefen.saolauncher;

import android.content.Context;

import com.dalmefen.engine.extension.App;
import com.dalmefen.engine.extension.Extension;
import com.dalmefen.saolauncher.orb.AppsOrb;
import com.dalmefen.saolauncher.orb.FriendsOrb;
import com.dalmefen.saolauncher.orb.MapOrb;
import com.dalmefen.saolauncher.orb.MessageOrb;
import com.dalmefen.saolauncher.orb.PlayerOrb;
import com.dalmefen.saolauncher.orb.SettingsOrb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class Orbs {

	public static final String SETTINGS = "settings";
	public static final String PLAYER = "player";
	public static final String FRIENDS = "friends";
	public static final String MESSAGES = "messages";
	public static final String MAP = "map";
	public static final String APPS = "apps";
	public static final String MUSIC_EXTENSION = "com.dalmefen.kagerouplayer";

	public final String name;
	public final String key;

	Orbs(String name, String key) {
		this.name = name;
		this.key = key;
	}

	/**
	 * Extension entries use the package name as key, so saved order and permission lookup treat
	 * them like any other key.
	 */
	Orbs(App app) {
		this.name = app.getName();
		this.key = app.getPackageName();
	}

	/**
	 * Keys outside the six built-in ones, such as extension package names, get an empty array
	 * rather than null.
	 */
	public static String[] getPermissionsForOrb(String key) {
		switch (key) {
			case Orbs.SETTINGS:
				return SettingsOrb.getPermissions();
			case Orbs.PLAYER:
				return PlayerOrb.getPermissions();
			case Orbs.FRIENDS:
				return FriendsOrb.getPermissions();
			case Orbs.MESSAGES:
				return MessageOrb.getPermissions();
			case Orbs.MAP:
				return MapOrb.getPermissions();
			case Orbs.APPS:
				return AppsOrb.getPermissions();
			default:
				return new String[0];
		}
	}

	public static List<Orbs> getOrbs(Context context) {
		List<App> apps = Extension.getApps(context);

		List<Orbs> orbs = new ArrayList<>();

		orbs.add(new Orbs(context.getString(R.string.orb_settings), SETTINGS));
		orbs.add(new Orbs(context.getString(R.string.orb_player), PLAYER));
		orbs.add(new Orbs(context.getString(R.string.orb_friends), FRIENDS));

		// MessageOrb will not work on devices that don't support telephony.
		if (SAOSettings.hasTelephony(context)) {
			orbs.add(new Orbs(context.getString(R.string.orb_messages), MESSAGES));
		}

		// MapOrb is only offered where Google Maps is supported
		if (SAOSettings.supportsGoogleMaps(context)) {
			orbs.add(new Orbs(context.getString(R.string.orb_map), MAP));
		}

		// AppsOrb should always show up
		orbs.add(new Orbs(context.getString(R.string.orb_apps), APPS));

		for (App app : apps) {
			orbs.add(new Orbs(app));
		}

		// Order everything by the user's saved orb order
		Collections.sort(orbs, new OrbSort(context));
		return orbs;
	}

	private static class OrbSort implements Comparator<Orbs> {
		private final Context context;

		private OrbSort(Context context) {
			this.context = context;
		}

		@Override
		public int compare(Orbs left, Orbs right) {
			int rightOrder = SAOSettings.getOrbOrder(context, right.key);
			int leftOrder = SAOSettings.getOrbOrder(context, left.key);
			// Lower saved order sorts first: left 2 and right 5 give -3, which places left before
			// right.
			return leftOrder - rightOrder;
		}
	}
}
