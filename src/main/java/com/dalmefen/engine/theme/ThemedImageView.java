/*
 * An ImageView whose background and image can also be given as a Theme.Res. Each overload looks up
 * the drawable or colour through Theme, with the view's own context, once at the moment it is
 * called, and passes it to the normal setter.
 */
package com.dalmefen.engine.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ThemedImageView extends ImageView {
    public ThemedImageView(Context context) {
        super(context);
    }

    public ThemedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackground(Theme.Res res) {
        setBackground(Theme.getDrawable(getContext(), res));
    }

    public void setImageDrawable(Theme.Res res) {
        setImageDrawable(Theme.getDrawable(getContext(), res));
    }
}
