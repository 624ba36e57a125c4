/*
 * One fragment class serves two screens. Without arguments it inflates the apps preferences; with
 * the filter flag it builds one checkbox per app in code. Clicking apps_filter puts a filtered
 * instance in place of the current content and adds it to the back stack. A change to the sort
 * preference or to any checkbox clears App's memory cache through invalidateApps.
 */
package com.dalmefen.saolauncher.preference;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import androidx.annotation.Nullable;

import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.saolauncher.orb.app.App;

/**
 * Holds the apps preferences, or with EXTRA_FILTER the list of apps to show
 */
public class AppsPreferencesFragment extends PreferenceFragment {
    private static final String EXTRA_FILTER = "filter";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The filter screen returns here, so the resource preferences are never added to it.
        if (getArguments() != null && getArguments().getBoolean(EXTRA_FILTER)) {
            openFilteredApps();
            return;
        }

        addPreferencesFromResource(R.layout.activity_apps_preferences);

        {
            Preference toggle = findPreference("apps_filter");
            if (toggle != null) {
                toggle.setOnPreferenceClickListener(p -> {
                    AppsPreferencesFragment fragment = new AppsPreferencesFragment();
                    Bundle args = new Bundle();
                    args.putBoolean(EXTRA_FILTER, true);
                    fragment.setArguments(args);
                    // Because of addToBackStack, Back returns from the filtered list to the main
                    // apps screen.
                    getFragmentManager().beginTransaction()
                            .replace(android.R.id.content, fragment)
                            .addToBackStack(null)
                            .commit();
                    return true;
                });
            }
        }

        {
            Preference toggle = findPreference("apps_sort");
            if (toggle != null) {
                toggle.setOnPreferenceChangeListener(invalidateApps());
            }
        }
    }

    private void openFilteredApps() {
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
        setPreferenceScreen(root);

        for (App a : App.getApps(getActivity())) {
            CheckBoxPreference cbp = new CheckBoxPreference(getActivity());
            // The starting state comes from SAOSettings.showApp, not from the value stored under
            // the key.
            cbp.setChecked(SAOSettings.showApp(getActivity(), a.getPackageName()));
            cbp.setTitle(a.getName());
            // The key is "display_app_" followed by the package name. The checkbox keeps its state
            // under this key.
            cbp.setKey("display_app_" + a.getPackageName());
            cbp.setOnPreferenceChangeListener(invalidateApps());
            root.addPreference(cbp);
        }
    }

    private static Preference.OnPreferenceChangeListener invalidateApps() {
        return (p, newValue) -> {
            // The apps orb reloads its list next time it opens
            App.invalidateMemCache();
            // Returning true lets the new value be saved.
            return true;
        };
    }
}
