/*
 * Keeps one int from 0 to the android:max attribute (100 when absent) and edits it in a dialog.
 * The seek bar is rebuilt from mValue each time the dialog opens. A positive close offers the
 * progress to the change listener, and only an accepted value goes through setValue, which
 * persists it and refreshes the preference.
 */
package com.dalmefen.saolauncher.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;

/**
 * A preference that stores an int, chosen with a SeekBar from 0 to android:max
 */
public class SeekBarPreference extends DialogPreference {
    private final int mMax;
    private int mValue;
    private SeekBar mSeekBar;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.max });
        mMax = a.getInt(0, 100);
        a.recycle();
    }

    @Override
    protected View onCreateDialogView() {
        // 24dp converted to pixels, e.g. 48px at a display density of 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getContext().getResources().getDisplayMetrics());
        mSeekBar = new SeekBar(getContext());
        mSeekBar.setPadding(padding, padding, padding, padding);
        mSeekBar.setMax(mMax);
        mSeekBar.setProgress(mValue);
        return mSeekBar;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            int value = mSeekBar.getProgress();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }

    public void setValue(int value) {
        mValue = value;
        persistInt(value);
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // getPersistedInt falls back to mValue, still 0 here; otherwise the default read by
        // onGetDefaultValue is used and stored.
        setValue(restorePersistedValue ? getPersistedInt(mValue) : (Integer) defaultValue);
    }
}
