/*
 * Reads and writes the launcher's user settings in the default SharedPreferences through four
 * typed getter and setter pairs, and adds a few device-capability checks used next to those
 * settings. Each getter writes its default back the first time a key is read, so after that first
 * read the key exists with that default. Per-item keys join a fixed prefix with an app, contact,
 * orb or shortcut id, and some numeric choices are stored as strings and parsed on read. isPro
 * combines a store check, a stored flag and a match of device accounts against a fixed set.
 * addRingtone copies the bundled message sound to external storage and registers it with the media
 * store once, and retries after a failed copy.
 */
package com.dalmefen.saolauncher;

import static com.dalmefen.saolauncher.User.ACCOUNT_TYPE_DROPBOX;
import static com.dalmefen.saolauncher.User.ACCOUNT_TYPE_GOOGLE;

import android.Manifest;
import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dalmefen.engine.theme.Theme;
import com.dalmefen.saolauncher.orb.app.App;
import com.dalmefen.service.weather.PermissionUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Holds only static members; every settings method takes a Context to reach the default
 * SharedPreferences, and the only shared in-memory state is WHITELIST, filled once when the class
 * loads.
 */
public class SAOSettings {
    public static final String TAG = "SAOLauncher";

    /**
     * Hard-wired to false, so callers that gate behaviour on it never take the debug branch.
     */
    public static boolean isDebug() {
        return false;
    }

    /**
     * Accounts that isPro treats as pro; HashSet lookups use User.equals and hashCode, which
     * ignore the case of the name but need the account type to match exactly.
     */
    private static final Set<User> WHITELIST = new HashSet<>();

    static {
        WHITELIST.add(new User("user01@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user02@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user03@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user04@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user05@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user06@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user07@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user08@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user09@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user10@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user11@mail.example", ACCOUNT_TYPE_GOOGLE));
        // This entry uses the other account type, so it matches only an account of that type under
        // this name, not a Google account with the same name.
        WHITELIST.add(new User("user12@mail.example", ACCOUNT_TYPE_DROPBOX));
        WHITELIST.add(new User("user13@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user14@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user15@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user16@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user17@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user18@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user19@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user20@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user21@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user22@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user23@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user24@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user25@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user26@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user27@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user28@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user29@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user30@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user31@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user32@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user33@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user34@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user35@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user36@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user37@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user38@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user39@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user40@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user41@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user42@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user43@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user44@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user45@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user46@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user47@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user48@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user49@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user50@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user51@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user52@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user53@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user54@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user55@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user56@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user57@mail.example", ACCOUNT_TYPE_GOOGLE));

        WHITELIST.add(new User("user58@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user59@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user50@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user60@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user61@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user62@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user63@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user64@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user65@mail.example", ACCOUNT_TYPE_GOOGLE));

        WHITELIST.add(new User("user66@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user67@mail.example", ACCOUNT_TYPE_GOOGLE));

        WHITELIST.add(new User("user68@mail.example", ACCOUNT_TYPE_GOOGLE));
        WHITELIST.add(new User("user69@mail.example", ACCOUNT_TYPE_GOOGLE));

        WHITELIST.add(new User("user70@mail.example", ACCOUNT_TYPE_GOOGLE));
    }

    /**
     * Hard-wired to false, which makes popupSMSExtensionInfo and isDefaultSMSApp return false and
     * so keeps the messages orb disabled in isOrbEnabled.
     */
    public static boolean hasTelephony(Context context) {
        return false;
    }

    public static boolean isAmazonAppStore() {
        // StoreType.getCurrentStoreType returns PLAY_STORE, so this is false and isPro gets
        // nothing from the store check.
        return StoreType.getCurrentStoreType() == StoreType.AMAZON;
    }

    // Google Maps needs OpenGL ES 2.0 and Google Play Services.
    public static boolean supportsGoogleMaps(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor version in the
        // lower 16, so 0x20000 is 2.0 and a 3.0 device (0x30000) also passes.
        boolean hasOpenGlEs2 = manager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
        // Any result other than SUCCESS, such as services missing or needing an update, counts as
        // unsupported.
        boolean hasGoogleServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;

        return hasOpenGlEs2 && hasGoogleServices;
    }

    // Floating windows need either the framework flag or the Xposed halo module.
    public static boolean supportsFloatingWindows(Context context) {
        try {
            // The constant is looked up by reflection because the standard Intent class does not
            // declare it; finding it means the framework supports floating windows directly, and
            // its value is never read.
            Intent.class.getField("FLAG_FLOATING_WINDOW");
            return true;
        } catch (NoSuchFieldException e) {
            // Without the field, support depends only on whether the named module package is
            // installed.
            return App.doesPackageExists(context, "com.zst.xposed.halo.floatingwindow");
        }
    }

    // The getters store the default value the first time a key is read.
    private static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // contains decides whether to seed the default; a key already stored under another type
        // makes the typed getter throw ClassCastException instead.
        if (!sharedPreferences.contains(key)) {
            // apply updates the in-memory map at once and writes to disk later, so the read on the
            // next line already sees defValue; getInt, getLong and getString follow the same
            // pattern.
            sharedPreferences.edit().putBoolean(key, defValue).apply();
        }
        return sharedPreferences.getBoolean(key, defValue);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // apply reports no error if the later disk write fails, but the new value is visible to
        // reads right away.
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    private static int getInt(Context context, String key, int defValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putInt(key, defValue).apply();
        }
        return sharedPreferences.getInt(key, defValue);
    }

    private static void putInt(Context context, String key, int value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(key, value).apply();
    }

    private static long getLong(Context context, String key, long defValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putLong(key, defValue).apply();
        }
        return sharedPreferences.getLong(key, defValue);
    }

    private static void putLong(Context context, String key, long value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putLong(key, value).apply();
    }

    private static String getString(Context context, String key, String defValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (!sharedPreferences.contains(key)) {
            // A null defValue, as getShortcut passes, is treated by SharedPreferences as removing
            // the key, so contains stays false and later reads keep returning null.
            sharedPreferences.edit().putString(key, defValue).apply();
        }
        return sharedPreferences.getString(key, defValue);
    }

    private static void putString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString(key, value).apply();
    }

    // Key "celcius" value True [Default]
    public static boolean useCelcius(Context context) {
        return getBoolean(context, "celcius", true);
    }

    // Key "use_floating_windows" value True [Default]
    public static boolean useFloatingWindows(Context context) {
        return getBoolean(context, "use_floating_windows", true);
    }

    // Key "swipe_show" value Shows swipe indicators if true, doesn't otherwise
    static boolean showSwipeIndicators(Context context) {
        // Unlike most boolean settings here, this defaults to false, so the indicators stay hidden
        // until the user turns them on.
        return getBoolean(context, "swipe_show", false);
    }

    // Key "swipe_pos" value A comma separated list of view indexes, "0" [Default]
    public static int[] getHUDViews(Context context) {
        // Strip leading and trailing commas
        String value = getString(context, "swipe_pos", "0");
        // Commas are trimmed first because split keeps a leading empty token: ",0,3," becomes
        // "0,3" and parses to {0, 3}, while the untrimmed string would yield an empty first token.
        while (value.startsWith(",")) {
            value = value.substring(1);
        }
        while (value.endsWith(",")) {
            value = value.substring(0, value.length() - 1);
        }
        // An empty stored value splits into a single empty token, which the loop below turns into
        // an empty array.
        String[] str = value.split(",");
        int[] arr = new int[str.length];
        for (int i = 0; i < str.length; i++) {
            // Any empty token, such as the middle one in "0,,3", discards the whole list and
            // returns no views instead of skipping that token.
            if (str[i].isEmpty()) {
                return new int[]{};
            }
            // A token that is not a decimal integer throws NumberFormatException to the caller.
            arr[i] = Integer.valueOf(str[i]);
        }

        return arr;
    }

    public static void setHUDViews(Context context, int[] pos) {
        // Builds the same comma-separated form that getHUDViews reads: {0, 3} gives "0,3," and the
        // trailing comma is cut to "0,3"; an empty array stores "", which reads back as an empty
        // array.
        String str = "";
        for (int i : pos) {
            str += i + ",";
        }
        str = str.endsWith(",") ? str.substring(0, str.length() - 1) : str;
        putString(context, "swipe_pos", str);
    }

    // 0: STREAM_SYSTEM, 1: STREAM_NOTIFICATION, 2: STREAM_MUSIC
    public static int getStream(Context context) {
        // The choice is stored as a string under "sound_path" and parsed here; a non-numeric value
        // throws NumberFormatException, and any number other than 0, 1 or 2 falls back to
        // STREAM_SYSTEM.
        int sound = Integer.parseInt(getString(context, "sound_path", "0"));
        switch (sound) {
            case 0:
                return AudioManager.STREAM_SYSTEM;
            case 1:
                return AudioManager.STREAM_NOTIFICATION;
            case 2:
                return AudioManager.STREAM_MUSIC;
            default:
                return AudioManager.STREAM_SYSTEM;
        }
    }

    // Key "sounds" value True [Default]
    public static boolean useSounds(Context context) {
        return getBoolean(context, "sounds", true);
    }

    // Percentage integer, mapped to 0 to 1.
    // Key "sound_volume" value 50
    public static float getSoundVolume(Context context) {
        // The cast to float happens before the division, so the stored 50 gives 0.5 rather than
        // the 0 of integer division; values outside 0 to 100 are passed through as they are.
        return (float) getInt(context, "sound_volume", 50) / 100;
    }

    // Key "display_contact_" + id value True [Default]
    public static boolean showContact(Context context, String id) {
        return getBoolean(context, "display_contact_" + id, true);
    }

    // Key "contact_folder_" + id value ""
    public static String getContactFolder(Context context, String id) {
        // The stored name gets a "folder_" prefix, so an unset entry returns "folder_" rather than
        // an empty string, while setContactFolder stores the bare name.
        return "folder_" + getString(context, "contact_folder_" + id, "");
    }

    public static void setContactFolder(Context context, String id, String name) {
        putString(context, "contact_folder_" + id, name);
    }

    // Key "open_contact_" + id value 0 [Default], higher means more.
    public static int getTimesContactOpened(Context context, String id) {
        return getInt(context, "open_contact_" + id, 0);
    }

    // Key "last_opened_contact_" + id value 0 [Default], higher means more recent.
    public static long getContactLastOpened(Context context, String id) {
        return getLong(context, "last_opened_contact_" + id, 0);
    }

    public static void contactOpened(Context context, String id) {
        // Read, increment, write: the read also seeds 0 on first use, so the first open stores 1,
        // and the time is epoch milliseconds from System.currentTimeMillis.
        putInt(context, "open_contact_" + id, getTimesContactOpened(context, id) + 1);
        putLong(context, "last_opened_contact_" + id, System.currentTimeMillis());
    }

    // Key "contacts_sort" value "2" [Default]
    public static int contactSorting(Context context) {
        // Stored as a string and parsed, so a non-numeric value throws NumberFormatException.
        return Integer.parseInt(getString(context, "contacts_sort", "2"));
    }

    /**
     * This setter overload of showApp writes the same "display_app_" + id key that
     * showApp(Context, String) reads.
     */
    static void showApp(Context context, String id, boolean shouldShow) {
        putBoolean(context, "display_app_" + id, shouldShow);
    }

    // Key "display_app_" + id value True [Default]
    public static boolean showApp(Context context, String id) {
        return getBoolean(context, "display_app_" + id, true);
    }

    // Key "app_folder_" + id value ""
    public static String getAppFolder(Context context, String id) {
        // Same "folder_" prefix as getContactFolder, so an unset entry returns "folder_".
        return "folder_" + getString(context, "app_folder_" + id, "");
    }

    public static void setAppFolder(Context context, String id, String folder) {
        putString(context, "app_folder_" + id, folder);
    }

    // Key "display_apps_by_default" value True [Default]
    static boolean showAppsByDefault(Context context) {
        return getBoolean(context, "display_apps_by_default", true);
    }

    // Key "open_app_" + id value 0 [Default], higher means more.
    public static int getTimesAppOpened(Context context, String id) {
        return getInt(context, "open_app_" + id, 0);
    }

    // Key "last_opened_app_" + id value 0 [Default], higher means more recent.
    public static long getAppLastOpened(Context context, String id) {
        return getLong(context, "last_opened_app_" + id, 0);
    }

    public static void appOpened(Context context, String id) {
        // Same read-increment-write as contactOpened: the first open stores 1 and the current time
        // in milliseconds.
        putInt(context, "open_app_" + id, getTimesAppOpened(context, id) + 1);
        putLong(context, "last_opened_app_" + id, System.currentTimeMillis());
    }

    // Key "apps_sort" value "0" [Default]
    public static int appSorting(Context context) {
        // Stored as a string and parsed, so a non-numeric value throws NumberFormatException.
        return Integer.parseInt(getString(context, "apps_sort", "0"));
    }

    // Key "pro_enabled" value False [Default]; whitelisted accounts are always pro.
    public static boolean isPro(Context context) {
        // Short-circuit: when the store check passes, the stored flag is never read and so not
        // seeded.
        boolean pro = isAmazonAppStore() || getBoolean(context, "pro_enabled", false);

        // The account scan runs only when neither source gave pro and GET_ACCOUNTS is granted;
        // without that permission the answer rests on the store check and the stored flag alone.
        if (!pro && PermissionUtils.hasPermissions(context, Manifest.permission.GET_ACCOUNTS)) {
            for (Account account : User.getAccounts(context)) {
                // Each account becomes a User so that contains uses User.equals, with the name
                // compared ignoring case and the type compared exactly; the first match ends the
                // scan.
                User user = new User(account.name, account.type);
                if (WHITELIST.contains(user)) {
                    pro = true;
                    break;
                }
            }
        }

        return pro;
    }

    public static void setIsPro(Context context, boolean isPro) {
        // Writes only the stored flag, so isPro can still return true through the store check or a
        // whitelisted account after this stores false.
        putBoolean(context, "pro_enabled", isPro);
    }

    // Key "sms_intercept" value True [Default]
    public static boolean interceptSMS(Context context) {
        return getBoolean(context, "sms_intercept", true);
    }

    // Key "swipe_width_2" value 15 [Default]
    public static int getSwipeWidth(Context context) {
        return getInt(context, "swipe_width_2", 15);
    }

    // Key "swipe_height_2" value 100 [Default]
    public static int getSwipeHeight(Context context) {
        return getInt(context, "swipe_height_2", 100);
    }

    // Key "show_sms_extension_popup" value True [Default]
    static boolean popupSMSExtensionInfo(Context context) {
        // Because hasTelephony returns false, this is false whatever the stored flag holds; the
        // flag is still read first and so gets seeded.
        return getBoolean(context, "show_sms_extension_popup", true) && hasTelephony(context);
    }

    // Key "vibrate" value True [Default]
    static boolean swipeVibrate(Context context) {
        return getBoolean(context, "vibrate", true);
    }

    // Key "shortcut_" + passed in value null [Default]
    public static String getShortcut(Context context, String name) {
        // The null default is never kept as a value (see getString), so with nothing set this
        // returns null and callers must handle that.
        return getString(context, "shortcut_" + name, null);
    }

    public static void setShortcut(Context context, String name, String packageName) {
        putString(context, "shortcut_" + name, packageName);
    }

    // Key "language" value Locale.getDefault().getLanguage() [Default]
    public static Locale getLanguage(Context context) {
        // The device language is only the first-read default: getString stores it, so later system
        // language changes are not followed, while the country is read fresh on each call.
        String defLanguage = Locale.getDefault().getLanguage();
        String defCountry = Locale.getDefault().getCountry();
        String language = getString(context, "language", defLanguage);

        // These two stored tokens map to fixed Chinese locales and ignore the device country.
        if ("zh-rCN".equals(language)) {
            return Locale.SIMPLIFIED_CHINESE;
        }

        if ("zh-rTW".equals(language)) {
            return Locale.TRADITIONAL_CHINESE;
        }

        // Any other value is paired with the device country: a stored "fr" on a device whose
        // country is "US" gives fr_US.
        return new Locale(language, defCountry);
    }

    // Key "theme" value context.getPackageName() [Default], or the theme's package name
    public static String getTheme(Context context) {
        // Defaults to the launcher's own package name; setTheme stores another theme package under
        // the same key.
        return getString(context, "theme", context.getPackageName());
    }

    // Key "orb_enabled_" + Orb.getPackageName() value True [Default]
    public static void setOrbEnabled(Context context, String packageName, boolean shouldEnable) {
        putBoolean(context, "orb_enabled_" + packageName, shouldEnable);
    }

    public static boolean isOrbEnabled(Context context, String packageName) {
        // Each prerequisite returns false before the stored flag is read, so a missing permission
        // or prerequisite overrides a stored true and leaves the key unseeded.
        if (!PermissionUtils.hasPermissions(context, Orbs.getPermissionsForOrb(packageName))) {
            return false;
        }

        if (Orbs.MESSAGES.equals(packageName)) {
            // The messages orb also needs this app to be the default SMS app, and isDefaultSMSApp
            // reports false because hasTelephony returns false.
            if (!isDefaultSMSApp(context)) {
                return false;
            }

            // Only when the release string is exactly "6.0" does the messages orb also need
            // permission to write system settings; "6.0.1" does not match.
            if ("6.0".equals(Build.VERSION.RELEASE) && !Settings.System.canWrite(context)) {
                return false;
            }
        }

        if (Orbs.MUSIC_EXTENSION.equals(packageName)) {
            // The music extension orb needs notification-listener access, and
            // isNotificationListenerEnabled reports true below API 22 without checking.
            if (!isNotificationListenerEnabled(context)) {
                return false;
            }
        }

        // Reached only when every prerequisite passes; the stored per-package flag defaults to
        // true.
        return getBoolean(context, "orb_enabled_" + packageName, true);
    }

    // Key "orb_order" + Orb.getPackageName() value Integer.MAX_VALUE
    public static void setOrbOrder(Context context, String packageName, int order) {
        // The key has no separator between "orb_order" and the package name, unlike
        // "orb_enabled_", and getOrbOrder builds it the same way.
        putInt(context, "orb_order" + packageName, order);
    }

    public static int getOrbOrder(Context context, String packageName) {
        // Integer.MAX_VALUE stands for an orb with no assigned order and is written back on first
        // read.
        return getInt(context, "orb_order" + packageName, Integer.MAX_VALUE);
    }

    // Key "swipe_indicator_side" Trigger side: 0 Both, 1 Left, 2 Right
    public static boolean swipeOnLeft(Context context) {
        // A non-numeric value throws NumberFormatException; with "2" this returns false and
        // swipeOnRight returns true, and with "0" both return true.
        int swipeSide = Integer.valueOf(getString(context, "swipe_indicator_side", "0"));
        return swipeSide == 0 || swipeSide == 1;
    }

    // Key "swipe_indicator_side" Trigger side: 0 Both, 1 Left, 2 Right
    public static boolean swipeOnRight(Context context) {
        int swipeSide = Integer.valueOf(getString(context, "swipe_indicator_side", "0"));
        return swipeSide == 0 || swipeSide == 2;
    }

    // Key "show_persistent_notification" value True [Default]
    public static boolean showPersistentNotification(Context context) {
        return getBoolean(context, "show_persistent_notification", true);
    }

    // Key "show_sms_notification" value True [Default]
    public static boolean showSMSNotification(Context context) {
        return getBoolean(context, "show_sms_notification", true);
    }

    // Key "use_infinite_scroll" value True [Default]
    public static boolean useInfiniteScroll(Context context) {
        return getBoolean(context, "use_infinite_scroll", true);
    }

    // Key "notification_uri" value SAO Sound mp3 [Default]
    public static Uri getNotificationUri(Context context) {
        // "sao" is a marker for the bundled message sound, which is resolved through
        // Theme.getSoundPath for R.raw.msg; any other stored value is parsed as a URI as it
        // stands.
        String notificationUri = SAOSettings.getString(context, "notification_uri", "sao");
        if (notificationUri.equals("sao")) {
            return Uri.parse(Theme.getSoundPath(context, Theme.get(context, R.raw.msg)));
        }
        return Uri.parse(notificationUri);
    }

    // Key "custom_username" value "" [Default]
    public static String getCustomUsername(Context context) {
        // Starts empty; User.getName fills it with the profile display name while it is empty.
        return getString(context, "custom_username", "");
    }

    public static void setCustomUsername(Context context, String username) {
        putString(context, "custom_username", username);
    }

    public static void setTheme(Context context, String themePkg) {
        putString(context, "theme", themePkg);
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        // Below API 22 this returns true without any check, so callers treat the listener as
        // enabled there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
        }
        return true;
    }

    @SuppressLint("NewApi")
    public static boolean isDefaultSMSApp(Context context) {
        // With hasTelephony returning false, the whole check is skipped and the result is false.
        if (hasTelephony(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    // getDefaultSmsPackage can return null when no default is set; the exception
                    // from calling equals on it is caught, and the method falls through to false.
                    return Telephony.Sms.getDefaultSmsPackage(context).equals(context.getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Below API 19 there is no default SMS app, so a device with telephony counts as
                // default.
                return true;
            }
        }
        return false;
    }

    // Key "show_tutorial" value True [Default]
    public static boolean showTutorial(Context context) {
        return getBoolean(context, "show_tutorial", true);
    }

    public static void markTutorialComplete(Context context) {
        // After this, showTutorial returns false, and nothing in this class sets the key back to
        // true.
        putBoolean(context, "show_tutorial", false);
    }

    // Key "show_music_tutorial" value True [Default]
    public static boolean showMusicTutorial(Context context) {
        // Checked first so the tutorial never shows when the music extension orb is missing from
        // Orbs.getOrbs, and in that case the "show_music_tutorial" key is not seeded.
        if (!containsOrb(Orbs.getOrbs(context), Orbs.MUSIC_EXTENSION)) {
            return false;
        }
        return getBoolean(context, "show_music_tutorial", true);
    }

    public static void markMusicTutorialComplete(Context context) {
        putBoolean(context, "show_music_tutorial", false);
    }

    private static boolean containsOrb(List<Orbs> orbs, String query) {
        for (Orbs orb : orbs) {
            // Calling equals on the query means an orb with a null key simply does not match,
            // while a null query would throw.
            if (query.equals(orb.key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts null and swallows IOException so the finally block in addRingtone can try to close
     * all three resources even if one close fails.
     */
    private static void closeQuietly(@Nullable Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // Ignored.
        }
    }

    // Adds the message sound as a ringtone. This only happens once.
    public static void addRingtone(Context context) {
        // Without the storage-write permission nothing is done and the one-time flag is left
        // alone, so a call made after the grant still copies.
        if (!PermissionUtils.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        if (!getBoolean(context, "add_sao_ringtone", true)) {
            return;
        }

        // The flag is cleared before copying so a successful copy happens once; only an
        // IOException during the copy sets it back to true.
        putBoolean(context, "add_sao_ringtone", false);

        // Opened as an asset descriptor so getLength gives the byte size for the media-store SIZE
        // column before any copying.
        AssetFileDescriptor assetFileDescriptor = context.getResources().openRawResourceFd(R.raw.msg);
        long assetSize = assetFileDescriptor.getLength();

        final File ringtoneDir = new File(Environment.getExternalStorageDirectory(), "/media/ringtone/");
        if (!ringtoneDir.exists()) {
            // The result of mkdirs is not checked; if the directory is missing, the
            // FileOutputStream below throws FileNotFoundException, an IOException, and the flag is
            // set back.
            ringtoneDir.mkdirs();
        }

        String targetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/media/ringtone/";
        // Builds the same directory as a string, so the target is media/ringtone/sao.mp3 under
        // external storage.
        File destFile = new File(targetPath + '/', "sao.mp3");

        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // Copies in 1 KB chunks: read returns -1 at the end of the resource, and each write
            // uses the real length so a short last chunk is not padded.
            byte[] buffer = new byte[1024];

            fileInputStream = assetFileDescriptor.createInputStream();
            fileOutputStream = new FileOutputStream(destFile);

            int length;
            while ((length = fileInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, length);
            }
            // Closing inside the try lets a failure while flushing reach the catch and set the
            // flag back; the later closeQuietly call on the closed stream has no effect.
            fileOutputStream.close();
        } catch (IOException e) {
            // Try again next time
            putBoolean(context, "add_sao_ringtone", true);
            // Returning here skips the media-store insert, so a partly written file is not
            // registered.
            return;
        } finally {
            // Runs on success and failure alike, closing the input stream, the output stream and
            // the descriptor in that order.
            closeQuietly(fileInputStream);
            closeQuietly(fileOutputStream);
            closeQuietly(assetFileDescriptor);
        }

        ContentValues values = new ContentValues();
        // DATA points the entry at the copied file; the flags mark it as usable for ringtones and
        // notifications but not as an alarm or music.
        values.put(MediaStore.MediaColumns.DATA, destFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, context.getString(R.string.app_name));
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, assetSize);
        values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        try {
            // getContentUriForPath picks the internal or external audio table from the path; a
            // SecurityException from the insert is only logged, and the one-time flag stays
            // cleared, so there is no retry.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(destFile.getAbsolutePath());
            context.getContentResolver().insert(uri, values);
        } catch (SecurityException e) {
            // Ignore if we can't write to external storage.
            e.printStackTrace();
        }
    }
}
