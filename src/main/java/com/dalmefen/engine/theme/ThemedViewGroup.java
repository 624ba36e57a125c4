/*
 * A FrameLayout whose background can be given as a Theme.Res. The overload resolves the drawable
 * through Theme with the view's own context once, when called, and passes it to the normal
 * setBackground.
 */
package com.dalmefen.engine.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ThemedViewGroup extends FrameLayout {
    public ThemedViewGroup(Context context) {
        super(context);
    }

    public ThemedViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackground(Theme.Res res) {
        setBackground(Theme.getDrawable(getContext(), res));
    }
}
