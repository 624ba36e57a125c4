// Stands in for a third-party SAO Launcher extension package ("com.dalmefen.extension.sample"), for runs and tests:
// its manifest would name this class under the meta-data com.dalmefen.saolauncher.EXTENSION, and the launcher
// calls these methods by reflection (engine.extension.sao.SAOExtension).
package com.dalmefen.extension.sample;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class SampleExtension {
    private String mFontColor;
    private Typeface mFont;
    private String mSide;

    public void setTheme(String fontColor, Typeface font) {
        mFontColor = fontColor;
        mFont = font;
    }

    public void setSide(String side) {
        mSide = side;
    }

    public View getView(Context context) {
        TextView view = new TextView(context);
        view.setText("Sample extension");
        view.setGravity("Right".equals(mSide) ? Gravity.RIGHT : Gravity.LEFT);
        if (mFontColor != null) {
            view.setTextColor(Color.parseColor(mFontColor));
        }
        if (mFont != null) {
            view.setTypeface(mFont);
        }
        return view;
    }

    public String getImage() {
        return "sample_extension";
    }

    public String getInactiveImage() {
        return "sample_extension_inactive";
    }

    // The view doesn't follow the orb's position, and nothing of it runs while paused
    public void setButtonPos(int[] loc) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
