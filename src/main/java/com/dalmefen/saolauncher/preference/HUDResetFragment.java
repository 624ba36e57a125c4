package com.dalmefen.saolauncher.preference;

import android.content.Context;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.dalmefen.saolauncher.HUD;

/**
 * A preference fragment whose settings are read by the HUD service
 */
public abstract class HUDResetFragment extends PreferenceFragment {

    /**
     * Restarts the HUD when the preference changes.
     * @param afterSave wait until the new value is stored before restarting, for settings
     *                  read while the service starts
     */
    protected Preference.OnPreferenceChangeListener resetHUD(final boolean afterSave) {
        return (preference, newValue) -> {
            final Context context = getActivity().getApplicationContext();
            if (afterSave) {
                // The preference stores the new value once this listener returns
                new Handler().post(() -> restartHUD(context));
            } else {
                restartHUD(context);
            }
            return true;
        };
    }

    private static void restartHUD(Context context) {
        HUD.stop(context);
        HUD.start(context);
    }
}
