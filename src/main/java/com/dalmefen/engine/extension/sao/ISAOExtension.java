/*
 * Declares the calls made on this kind of extension: theme and font, side, button position, resume
 * and pause, its view, and two image strings.
 */
package com.dalmefen.engine.extension.sao;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

public interface ISAOExtension {
    void setTheme(String fontColor, Typeface font);

    void setSide(String side);

    void onResume();

    void onPause();

    View getView(Context context);

    String getImage();

    String getInactiveImage();

    void setButtonPos(int[] loc);
}
