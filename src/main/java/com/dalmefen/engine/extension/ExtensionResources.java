package com.dalmefen.engine.extension;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.dalmefen.engine.extension.v1.ExtensionContextV1;

/**
 * Loads resources from an extension package.
 */
public class ExtensionResources {

    /**
     * Loads a drawable, by name, from the extension package.
     *
     * @param context - Context
     * @param packageName = Extension package name
     * @param name - drawable name
     * @return drawable if possible, or null
     */
    public static Drawable getDrawable(Context context, String packageName, String name) {
        try {
            Resources resources = new ExtensionContextV1(context, packageName).getResources();
            int resourceId = resources.getIdentifier(name, "drawable", packageName);
            if (resourceId != 0) {
                return resources.getDrawable(resourceId);
            }
        } catch (IllegalArgumentException | Resources.NotFoundException e) {
            Log.w("Extension", "No drawable " + name + " in " + packageName, e);
        }
        return null;
    }
}
