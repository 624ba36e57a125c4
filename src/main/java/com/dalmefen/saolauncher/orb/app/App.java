/*
 * Builds the launcher's list of apps from the package manager, filters it by user settings, sorts
 * it with a settings-driven comparator and groups it into named folders. getApps queries every
 * launcher activity and stores each resized icon through AppIcon. getFilteredApps keeps only the
 * apps the settings allow and memoises the result in a static list. getAppFolders groups that list
 * by each package's folder setting and memoises the map. Both static caches persist until
 * invalidateMemCache runs, so a change to visibility, folder or sorting settings shows only after
 * invalidation.
 */
package com.dalmefen.saolauncher.orb.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.saolauncher.util.UIUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class App extends com.dalmefen.engine.theme.App {
    /**
     * getIntent adds this on top of the intent's existing flags and never replaces them.
     */
    public static final int FLAG_FLOATING_WINDOW = 0x00002000;

    private float price;
    private String imageUrl;
    /**
     * getAppFolders sets this to "folder" on the placeholder entries it inserts; getApps and
     * getApp leave it unset.
     */
    private String tag;

    /**
     * Map key for apps that the folder setting places on the main page; its list also receives one
     * placeholder per other folder.
     */
    public static final String DEFAULT_FOLDER = "folder_";

    /**
     * Memoised result of getFilteredApps; null means it has not been built yet or has been
     * invalidated.
     */
    private static List<App> MEM_CACHE;
    /**
     * Memoised result of getAppFolders, cleared together with MEM_CACHE.
     */
    private static Map<String, List<App>> MEM_FOLDER_CACHE;

    public App(String name, String packageName) {
        super(name, packageName);
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getPrice() {
        return price;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public Intent getIntent(Context context) {
        Intent intent = super.getIntent(context);
        // Both checks must pass; if either is off, the superclass intent is returned unchanged.
        if (SAOSettings.supportsFloatingWindows(context)
                && SAOSettings.useFloatingWindows(context)) {
            intent.setFlags(intent.getFlags() | FLAG_FLOATING_WINDOW);
        }
        return intent;
    }

    /**
     * Only reads what AppIcon has already stored for this package, so it can be null until getApps
     * or getApp has cached the icon.
     */
    public Drawable getImage(Context context) {
        return AppIcon.getIcon(context, getPackageName());
    }

    public static void invalidateMemCache() {
        MEM_CACHE = null;
        MEM_FOLDER_CACHE = null;
    }

    /**
     * Queries every activity in the MAIN/LAUNCHER category and makes one App per activity, so a
     * package with two launcher activities yields two entries with the same package name. Each
     * icon is shrunk by resize and written to AppIcon's memory and disk caches as a side effect.
     * Nothing is cached here, so every call repeats the query.
     */
    public static List<App> getApps(Context context) {
        List<App> list = new LinkedList<>();
        final PackageManager pm = context.getPackageManager();
        final Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> availableActivities = null;
        try {
            availableActivities = pm.queryIntentActivities(i, 0);
        } catch (Exception e) {
            e.printStackTrace();
            // If the query throws, the caller gets an empty list instead of an exception.
            return list;
        }

        for (ResolveInfo ri : availableActivities) {
            final App app = new App(
                    ri.loadLabel(pm).toString(),
                    ri.activityInfo.applicationInfo.packageName);
            list.add(app);
            AppIcon.cacheDrawable(context, app.getPackageName(), resize(context, ri.loadIcon(pm)));
        }

        Collections.sort(list, new AppSort(context));
        return list;
    }

    /**
     * Later calls return this same list instance, so settings changed after it was built are not
     * reflected.
     */
    public static List<App> getFilteredApps(Context context) {
        if (MEM_CACHE != null) {
            return MEM_CACHE;
        }

        List<App> list = new LinkedList<>();

        // Append the visible apps
        for (App app : getApps(context)) {
            // Visibility is decided per package name, so all launcher activities of one package
            // are shown or hidden together.
            if (app != null && SAOSettings.showApp(context, app.getPackageName())) {
                list.add(app);
            }
        }

        Collections.sort(list, new AppSort(context));
        MEM_CACHE = list;
        return MEM_CACHE;
    }

    /**
     * The DEFAULT_FOLDER list also gets one placeholder App per other folder, each inserted at the
     * front, so folders come before the main page's own apps. Their relative order follows HashMap
     * iteration, not the sort order.
     */
    public static Map<String, List<App>> getAppFolders(Context context) {
        if (MEM_FOLDER_CACHE != null) {
            if (!MEM_FOLDER_CACHE.isEmpty()) {
                return MEM_FOLDER_CACHE;
            } else {
                // An empty folder cache is treated as a miss and also drops the filtered-app
                // cache, which forces a fresh package query below.
                invalidateMemCache();
            }
        }

        List<App> filteredApps = getFilteredApps(context);

        Map<String, List<App>> folders = new HashMap<>();
        // Created up front so the default list exists even when no app is assigned to it, which
        // the placeholder step relies on.
        folders.put(DEFAULT_FOLDER, new LinkedList<App>());
        for (App app : filteredApps) {
            String folderName = SAOSettings.getAppFolder(context, app.getPackageName());
            if (folders.containsKey(folderName)) {
                folders.get(folderName).add(app);
            } else {
                List<App> tmp = new LinkedList<>();
                tmp.add(app);
                folders.put(folderName, tmp);
            }
        }

        // Add folders to default page
        List<App> defaultApps = folders.get(DEFAULT_FOLDER);
        for (Map.Entry<String,List<App>> entry : folders.entrySet()) {
            if (!entry.getKey().equals(DEFAULT_FOLDER)) {
                // The placeholder uses the folder name as its label and has a null package name;
                // the "folder" tag marks it apart from real apps.
                App folderHolder = new App(entry.getKey(), null);
                folderHolder.setTag("folder");
                defaultApps.add(0, folderHolder);
            }
        }

        MEM_FOLDER_CACHE = folders;
        return MEM_FOLDER_CACHE;
    }

    /**
     * Returns every folder key except DEFAULT_FOLDER, in HashMap iteration order; building the map
     * may trigger a package query.
     */
    public static List<String> getAppFolderNames(Context context) {
        List<String> folders = new LinkedList<>();
        for (Map.Entry<String,List<App>> entry : getAppFolders(context).entrySet()) {
            if (!entry.getKey().equals(DEFAULT_FOLDER)) {
                folders.add(entry.getKey());
            }
        }
        return folders;
    }

    /**
     * Returns true whenever the package manager knows the package, whether or not it has a
     * launcher activity.
     */
    public static boolean doesPackageExists(Context context, String targetPackage){
        try {
            context.getPackageManager().getApplicationInfo(targetPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Tries the package's launch activity first to get both its label and its icon. If any step
     * throws, the name stays the raw package name and only the application icon is fetched. If
     * that also fails, the App is still returned, with no icon cached.
     */
    public static App getApp(Context context, String packageName) {
        String name = packageName;
        try {
            PackageManager pm = context.getPackageManager();
            Intent i = pm.getLaunchIntentForPackage(packageName);
            ResolveInfo ri = pm.resolveActivity(i, 0);
            name = ri.loadLabel(pm).toString();
            AppIcon.cacheDrawable(context, packageName, resize(context, ri.loadIcon(pm)));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                PackageManager pm = context.getPackageManager();
                Drawable drawable = pm.getApplicationIcon(packageName);
                AppIcon.cacheDrawable(context, packageName, resize(context, drawable));
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }

        return new App(name, packageName);
    }

    /**
     * Converts the drawable to a bitmap and scales it to a 25 dp square without filtering,
     * ignoring the source aspect ratio.
     */
    private static Drawable resize(Context context, Drawable image) {
        Bitmap b = UIUtil.drawableToBitmap(image);
        // The size depends on screen density: at density 2.0 it is 50 px, and at 1.5 it is 37.5,
        // truncated to 37 px.
        int sideLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, sideLength, sideLength, false);
        return new BitmapDrawable(context.getResources(), bitmapResized);
    }

    /**
     * A {@link java.util.Comparator} that compares and sorts {@link App} objects.
     */
    private static class AppSort implements Comparator<App> {
        private final Context context;

        private static final int ALPHABETICAL = 0;
        private static final int LAST_OPENED = 1;
        private static final int MOST_USED = 2;

        private AppSort(Context context) {
            this.context = context;
        }

        @Override
        public int compare(App a, App b) {
            // The setting is read on every comparison.
            switch(SAOSettings.appSorting(context)) {
                case LAST_OPENED:
                    // Most recently opened first
                    long bLastOpened = SAOSettings.getAppLastOpened(context, b.getPackageName());
                    long aLastOpened = SAOSettings.getAppLastOpened(context, a.getPackageName());
                    // The larger timestamp sorts first: with a opened at 100 and b at 200, this
                    // returns 1 and b is placed before a.
                    if(bLastOpened > aLastOpened) {
                        return 1;
                    } else if(bLastOpened < aLastOpened){
                        return -1;
                    } // Else fall through onto most used ordering
                // Reached directly for MOST_USED, or by fall-through on a LAST_OPENED tie; equal
                // counts break out to the name comparison.
                case MOST_USED:
                    // Most opened first
                    int bOpenCount = SAOSettings.getTimesAppOpened(context, b.getPackageName());
                    int aOpenCount = SAOSettings.getTimesAppOpened(context, a.getPackageName());
                    if(bOpenCount > aOpenCount) {
                        return 1;
                    } else if(bOpenCount < aOpenCount){
                        return -1;
                    } // Else fall back onto alphabetical ordering
                    break;
            }
            // Any other setting value, including ALPHABETICAL, sorts by name alone, using
            // case-sensitive String order.
            return a.getName().compareTo(b.getName());
        }
    }
}
