/*
 * Dims the button to half opacity with setFaded(true) and back to full with false; setFaded(false)
 * always sets alpha to 1, whatever alpha was set before.
 */
package com.dalmefen.saolauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * An orb button that can be dimmed while another orb is open
 */
public class StatefulRadioButton extends RadioButton {
    private static final float FADED_ALPHA = 0.5f;

    public StatefulRadioButton(Context context) {
        super(context);
    }

    public StatefulRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatefulRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFaded(boolean faded) {
        setAlpha(faded ? FADED_ALPHA : 1f);
    }
}
