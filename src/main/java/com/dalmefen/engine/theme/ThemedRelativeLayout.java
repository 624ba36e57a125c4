/*
 * A RelativeLayout whose background can be given as a Theme.Res. The overload looks the drawable
 * up through Theme with the view's own context once, when it is called, and passes it to the
 * normal setBackground.
 */
package com.dalmefen.engine.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ThemedRelativeLayout extends RelativeLayout {
    public ThemedRelativeLayout(Context context) {
        super(context);
    }

    public ThemedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackground(Theme.Res res) {
        setBackground(Theme.getDrawable(getContext(), res));
    }
}
