package com.dalmefen.engine.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves the app's resources through the selected theme: a theme is another installed package,
 * and a resource is taken by its type and name from that package when it has one, else from the app.
 */
public class Theme {
    /**
     * Maps a resource id to {type, name}. It is filled only by buildResourceMap, and a later R
     * class overwrites an earlier entry with the same id.
     */
    private static final Map<Integer, String[]> sResourceMap = new HashMap<>();
    private static String sPackageName;
    private static Resources sThemeResources;

    /**
     * A reference to one of the app's resources, kept by id, type and name so that it can be
     * looked up again in the theme package.
     */
    public static class Res implements Serializable {
        private static final long serialVersionUID = 4517204861320925013L;
        private final int id;
        private String type;
        private String name;

        Res(int id, String type, String name) {
            this.id = id;
            this.type = type;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        // Fills in the type and name from the app's resources if the resource map didn't know them
        private Res resolve(Context context) {
            // resolve changes this Res in place, so a Res is looked up in the app's resources at
            // most once.
            if (name == null) {
                Resources resources = context.getResources();
                type = resources.getResourceTypeName(id);
                name = resources.getResourceEntryName(id);
            }
            return this;
        }
    }

    // Records the type and name of every resource of an R class, so resources can be named without a context
    public static void buildResourceMap(Class<?> rClass) {
        for (Class<?> typeClass : rClass.getClasses()) {
            // The ints in the styleable class are attribute indices, not resource ids, so they
            // would add entries under small index values.
            if ("styleable".equals(typeClass.getSimpleName())) {
                continue;
            }
            for (Field field : typeClass.getFields()) {
                // Only static int fields are recorded; int[] fields and anything else are skipped.
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                    continue;
                }
                try {
                    sResourceMap.put(field.getInt(null), new String[]{typeClass.getSimpleName(), field.getName()});
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Selects the theme; its resources are fetched again on next use
    public static synchronized void setPackageName(String packageName) {
        // This is synchronized with getThemeResources, so clearing the cache can't interleave with
        // a fetch.
        sPackageName = packageName;
        sThemeResources = null;
    }

    // The theme's package, or the app's own when no theme was set
    public static String getPackageName(Context context) {
        String packageName = sPackageName;
        return packageName != null ? packageName : context.getPackageName();
    }

    public static Res get(int id) {
        String[] entry = sResourceMap.get(id);
        // For an id the map doesn't know, type and name stay null until resolve(context) fills
        // them from the app.
        return entry != null ? new Res(id, entry[0], entry[1]) : new Res(id, null, null);
    }

    public static Res get(Context context, int id) {
        return get(id).resolve(context);
    }

    // The theme package's resources, or the app's own when there is no theme or it isn't installed
    public static Resources getResources(Context context) {
        Resources themeResources = getThemeResources(context);
        return themeResources != null ? themeResources : context.getResources();
    }

    // The id of the named resource in getResources(context), or 0
    public static int getId(Context context, String type, String name) {
        Resources themeResources = getThemeResources(context);
        if (themeResources != null) {
            return themeResources.getIdentifier(name, type, getPackageName(context));
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static synchronized Resources getThemeResources(Context context) {
        String packageName = getPackageName(context);
        // With no theme set, getPackageName returns the app's own package, so this returns null
        // and callers fall back to context.getResources().
        if (packageName.equals(context.getPackageName())) {
            return null;
        }
        // The fetched Resources are cached until setPackageName clears them.
        if (sThemeResources == null) {
            try {
                sThemeResources = context.getPackageManager().getResourcesForApplication(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package is not cached, so the next call tries again.
                return null;
            }
        }
        return sThemeResources;
    }

    // The id of the resource in the theme package, or 0 when the theme doesn't have it
    private static int getThemeId(Context context, Resources themeResources, Res res) {
        if (themeResources == null) {
            return 0;
        }
        res.resolve(context);
        // getIdentifier returns 0 when the theme package has no resource of that type and name.
        // Callers read 0 as "use the app's own".
        return themeResources.getIdentifier(res.getName(), res.getType(), getPackageName(context));
    }

    public static Drawable getDrawable(Context context, int id) {
        return getDrawable(context, get(id));
    }

    public static Drawable getDrawable(Context context, Res res) {
        Resources themeResources = getThemeResources(context);
        int themeId = getThemeId(context, themeResources, res);
        if (themeId != 0) {
            return themeResources.getDrawable(themeId, null);
        }
        // Only the fallback applies the context's theme. Theme-package drawables and colors load
        // with a null theme.
        return context.getResources().getDrawable(res.getId(), context.getTheme());
    }

    public static ColorStateList getColor(Context context, Res res) {
        Resources themeResources = getThemeResources(context);
        int themeId = getThemeId(context, themeResources, res);
        if (themeId != 0) {
            return themeResources.getColorStateList(themeId, null);
        }
        return context.getResources().getColorStateList(res.getId(), context.getTheme());
    }

    public static Float getDimen(Context context, int id) {
        Resources themeResources = getThemeResources(context);
        int themeId = getThemeId(context, themeResources, get(id));
        if (themeId != 0) {
            return themeResources.getDimension(themeId);
        }
        return context.getResources().getDimension(id);
    }

    // Loads the sound into the pool, returning its sound id
    public static int getSound(Context context, SoundPool soundPool, Res res) {
        Resources themeResources = getThemeResources(context);
        int themeId = getThemeId(context, themeResources, res);
        if (themeId != 0) {
            try (AssetFileDescriptor fd = themeResources.openRawResourceFd(themeId)) {
                // If the theme's sound can't be opened, this falls through to loading the app's
                // own sound below.
                if (fd != null) {
                    return soundPool.load(fd, 1);
                }
            } catch (Resources.NotFoundException | IOException e) {
                e.printStackTrace();
            }
        }
        return soundPool.load(context, res.getId(), 1);
    }

    // An android.resource:// path to the sound, in the theme package if it has one
    public static String getSoundPath(Context context, Res res) {
        Resources themeResources = getThemeResources(context);
        int themeId = getThemeId(context, themeResources, res);
        if (themeId != 0) {
            // The id belongs to the theme package, so the path has to name that package and not
            // the app.
            return "android.resource://" + getPackageName(context) + "/" + themeId;
        }
        return "android.resource://" + context.getPackageName() + "/" + res.getId();
    }
}
