/*
 * A settings entry that opens OrbOrderActivity when tapped and tells it which setting launched it.
 */
package com.dalmefen.saolauncher.view;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

import com.dalmefen.saolauncher.activity.OrbOrderActivity;

public class OrbOrderPreference extends Preference implements Preference.OnPreferenceClickListener {
    public OrbOrderPreference(Context context) {
        super(context);
        init(context, null);
    }

    public OrbOrderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public OrbOrderPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Every constructor calls this, so the click listener is attached however the preference is
     * created.
     */
    private void init(Context context, AttributeSet attrs) {
        setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent i = new Intent(getContext(), OrbOrderActivity.class);
        // The receiving screen must read the key under exactly the extra name "key".
        i.putExtra("key", getKey());
        getContext().startActivity(i);
        // Returning false reports the click as not handled, so Preference's own click handling
        // still runs afterwards.
        return false;
    }
}
