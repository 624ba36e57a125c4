/*
 * Shows the audio settings and restarts the HUD when sound_path changes; resetHUD(true) posts the
 * restart to run after the listener returns, so the restarted HUD reads the newly stored path.
 */
package com.dalmefen.saolauncher.preference;

import android.os.Bundle;
import android.preference.Preference;

import androidx.annotation.Nullable;

import com.dalmefen.saolauncher.R;

/**
 * Holds the list of audio preferences
 */
public class AudioPreferencesFragment extends HUDResetFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.activity_audio_preferences);

        {
            Preference toggle = findPreference("sound_path");
            if (toggle != null) {
                toggle.setOnPreferenceChangeListener(resetHUD(true));
            }
        }
    }
}
