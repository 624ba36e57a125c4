/*
 * Sets up the swipe settings screen. It opens the HUD edit screen, passes the swipe visibility and
 * size toggles to resetHUD (false for visibility, true for width and height), and hides the
 * vibrate option on hardware without a vibrator.
 */
package com.dalmefen.saolauncher.preference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.Preference;

import androidx.annotation.Nullable;

import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.activity.HUDEditMode;

/**
 * Holds the list of swipe preferences
 */
public class SwipePreferencesFragment extends HUDResetFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.activity_swipe_preferences);

        {
            Preference toggle = findPreference("edit_swipe");
            if (toggle != null) {
                toggle.setOnPreferenceClickListener(p -> {
                    // Started from the host activity rather than the fragment, so no result comes
                    // back here.
                    getActivity().startActivity(new Intent(getActivity(), HUDEditMode.class));
                    return true;
                });
            }
        }

        {
            Preference toggle = findPreference("swipe_show");
            if (toggle != null) {
                toggle.setOnPreferenceChangeListener(resetHUD(false));
            }
        }

        {
            Preference toggle = findPreference("swipe_width_2");
            if (toggle != null) {
                toggle.setOnPreferenceChangeListener(resetHUD(true));
            }
        }

        {
            Preference toggle = findPreference("swipe_height_2");
            if (toggle != null) {
                toggle.setOnPreferenceChangeListener(resetHUD(true));
            }
        }

        {
            Preference toggle = findPreference("vibrate");
            if(toggle != null) {
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                // Removing the entry keeps the option off devices where vibration would do
                // nothing.
                if (!vibrator.hasVibrator()) {
                    removePreference(toggle);
                }
            }
        }
    }

    /**
     * Removes from the root preference screen, which covers only entries attached directly to it.
     */
    protected void removePreference(Preference preference) {
        getPreferenceScreen().removePreference(preference);
    }
}
