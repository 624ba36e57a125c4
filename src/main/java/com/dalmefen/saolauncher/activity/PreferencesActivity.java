/*
 * Shows the settings screen in the user's chosen language, can restart the floating HUD when
 * launched with a theme-restart extra, and adds the preference fragment only on a fresh start.
 * Permission results are passed on to whichever fragment fills the content view.
 */
package com.dalmefen.saolauncher.activity;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.android.vending.billing.util.PurchaseActivity;
import com.dalmefen.saolauncher.HUD;
import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.saolauncher.preference.PreferencesFragment;

/**
 * Hosts the preference fragments, starting with {@link PreferencesFragment}
 */
public class PreferencesActivity extends PurchaseActivity {
    private static final String THEME_RESTART = "theme_restart";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the current configuration so that only the locale changes, and applies it before
        // any fragment inflates its strings.
        Configuration config = new Configuration(getResources().getConfiguration());
        config.locale = SAOSettings.getLanguage(this);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // After a rotation or recreation the saved state is not null, so the HUD is not restarted
        // a second time for the same intent.
        if (savedInstanceState == null && getIntent().getBooleanExtra(THEME_RESTART, false)) {
            // Restart the floating buttons
            HUD.stop(this);
            HUD.start(this);
        }

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            final PreferencesFragment fragment = new PreferencesFragment();
            fragment.setArguments(getIntent().getExtras());
            if (!SAOSettings.isPro(this)) {
                fragment.setOnAttachListener(fragment::addPurchasePreference);
            }
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
