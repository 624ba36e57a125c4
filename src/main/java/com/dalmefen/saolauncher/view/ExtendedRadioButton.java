/*
 * A radio button that stands for one extension app: its label is the app's name, and its
 * background switches between the extension's checked and unchecked images. The extension is
 * loaded on first need and then kept. Theme, side, button position, view and resume/pause calls
 * are passed through to it.
 */
package com.dalmefen.saolauncher.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.core.widget.TextViewCompat;

import com.dalmefen.engine.extension.App;
import com.dalmefen.engine.extension.Extension.InvalidExtensionException;
import com.dalmefen.engine.extension.ThemeableExtensionResources;
import com.dalmefen.engine.extension.sao.SAOExtension;
import com.dalmefen.engine.theme.Theme;
import com.dalmefen.saolauncher.R;

/**
 * The orb button of an extension app, forwarding to the extension it loads
 */
public class ExtendedRadioButton extends StatefulRadioButton {
    private static final String TAG = "ExtendedRadioButton";

    private final App mApp;
    private SAOExtension mExtension;

    public ExtendedRadioButton(Context context, App app) {
        super(context);
        mApp = app;
        setButtonDrawable(null);
        setContentDescription(app.getName());
        setText(app.getName());
        setGravity(Gravity.CENTER);
        TextViewCompat.setTextAppearance(this, R.style.OrbButton);
        // Building the background already loads the extension, so a failing package is logged
        // there and the button falls back to the theme's plain orb.
        setBackground(getImages());
    }

    // The extension's images for checked and unchecked, or the plain orb when it has none
    private Drawable getImages() {
        try {
            SAOExtension extension = getExtension();
            Drawable image = ThemeableExtensionResources.getDrawable(getContext(), mApp.getPackageName(), extension.getImage());
            Drawable inactiveImage = ThemeableExtensionResources.getDrawable(getContext(), mApp.getPackageName(), extension.getInactiveImage());
            // Both images are needed; with only one, the plain orb is used. The checked state is
            // added first because a StateListDrawable takes the first matching entry, and the
            // empty state set matches every state.
            if (image != null && inactiveImage != null) {
                StateListDrawable images = new StateListDrawable();
                images.addState(new int[]{android.R.attr.state_checked}, image);
                images.addState(new int[0], inactiveImage);
                return images;
            }
        } catch (InvalidExtensionException e) {
            Log.w(TAG, "Failed to load " + mApp.getPackageName(), e);
        }
        return Theme.getDrawable(getContext(), R.drawable.orb_button);
    }

    private SAOExtension getExtension() throws InvalidExtensionException {
        // A failed load leaves mExtension null and throws, so the next call tries to load it
        // again.
        if (mExtension == null) {
            mExtension = SAOExtension.getSAOExtension(getContext(), mApp.getPackageName());
        }
        return mExtension;
    }

    public App getApp() {
        return mApp;
    }

    /**
     * Passes the theme's font color to the extension
     */
    public void setTheme(String theme) throws InvalidExtensionException {
        // Theme keeps the selected package in a static field, so this switches it for every Theme
        // caller before the title colour is read.
        Theme.setPackageName(theme);
        int color = Theme.getColor(getContext(), Theme.get(getContext(), R.color.item_title)).getDefaultColor();
        // The colour is sent as an #AARRGGBB string; for example, opaque white 0xFFFFFFFF becomes
        // "#FFFFFFFF".
        getExtension().setTheme(String.format("#%08X", color), Typeface.DEFAULT);
    }

    public void setSide(String side) throws InvalidExtensionException {
        getExtension().setSide(side);
    }

    public View getView() throws InvalidExtensionException {
        SAOExtension extension = getExtension();
        return extension.getView(extension.getContext());
    }

    public void setButtonPos(int[] loc) throws InvalidExtensionException {
        getExtension().setButtonPos(loc);
    }

    public void onResume() throws InvalidExtensionException {
        getExtension().onResume();
    }

    public void onPause() {
        // Pausing never loads the extension; if it was never loaded, there is nothing to pause.
        if (mExtension != null) {
            mExtension.onPause();
        }
    }
}
