package com.dalmefen.engine.extension;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dalmefen.engine.theme.Theme;

/**
 * Loads resources for extensions, trying the app's own (themed) package first before looking
 * into the extension's.
 *
 * Useful if you want an extension's resources to match the user's theme.
 *
 * Only works for drawables, for now.
 */
public class ThemeableExtensionResources extends ExtensionResources {

    /**
     * Loads a drawable from your package or the extension package.
     * Using this method, our preference is to retrieve the same drawable from your package
     * (since your extension may have somewhat matching names with the parent package version).
     *
     * @param context - Context
     * @param packageName = Extension package name
     * @param name - drawable name
     * @return drawable if possible, or null
     */
    public static Drawable getDrawable(Context context, String packageName, String name){
        // A null name returns null before either package is consulted.
        if (name == null) return null;
        // The theme package wins whenever it has a drawable of the same name. An id of 0 means it
        // has none, so the lookup falls through to the extension package.
        int resourceId = Theme.getId(context, "drawable", name);
        if (resourceId != 0) {
            return Theme.getResources(context).getDrawable(resourceId);
        }
        return ExtensionResources.getDrawable(context, packageName, name);
    }

}
