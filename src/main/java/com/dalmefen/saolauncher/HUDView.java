package com.dalmefen.saolauncher;

import android.content.Context;

import com.dalmefen.engine.theme.ThemedViewGroup;

/**
 * A thin zone at the edge of the screen that picks up the swipe which opens SAO
 */
public class HUDView extends ThemedViewGroup {
    public HUDView(Context context) {
        super(context);
    }
}
