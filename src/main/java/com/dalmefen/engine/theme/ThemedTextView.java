/*
 * A TextView whose background and text colour can be given as a Theme.Res. Each overload resolves
 * its value through Theme with the view's own context once, when called, and passes it to the
 * normal setter.
 */
package com.dalmefen.engine.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ThemedTextView extends TextView {
    public ThemedTextView(Context context) {
        super(context);
    }

    public ThemedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackground(Theme.Res res) {
        setBackground(Theme.getDrawable(getContext(), res));
    }

    public void setTextColor(Theme.Res res) {
        setTextColor(Theme.getColor(getContext(), res));
    }
}
