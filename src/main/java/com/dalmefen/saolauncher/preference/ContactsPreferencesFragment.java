/*
 * Serves two screens from one class, chosen by the boolean "filter" argument. Without it, the
 * screen comes from XML, a click on contacts_filter pushes a second instance with the argument
 * set, and a change to contacts_sort clears the contact cache. With it, the screen is built in
 * code as one checkbox per contact. Sort changes and checkbox changes both go through
 * invalidateContacts, so the friends orb reloads its list.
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
import com.dalmefen.saolauncher.orb.friends.Contact;

/**
 * Holds the contacts preferences, or with EXTRA_FILTER the list of contacts to show
 */
public class ContactsPreferencesFragment extends PreferenceFragment {
    private static final String EXTRA_FILTER = "filter";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Filter mode builds its own screen and returns early, so the XML settings are not added
        // on top of the checkbox list.
        if (getArguments() != null && getArguments().getBoolean(EXTRA_FILTER)) {
            openFilteredContacts();
            return;
        }

        addPreferencesFromResource(R.layout.activity_contacts_preferences);

        {
            Preference toggle = findPreference("contacts_filter");
            if (toggle != null) {
                toggle.setOnPreferenceClickListener(p -> {
                    ContactsPreferencesFragment fragment = new ContactsPreferencesFragment();
                    Bundle args = new Bundle();
                    args.putBoolean(EXTRA_FILTER, true);
                    fragment.setArguments(args);
                    // Replacing android.R.id.content swaps this screen for the filter list, and
                    // addToBackStack lets Back return here.
                    getFragmentManager().beginTransaction()
                            .replace(android.R.id.content, fragment)
                            .addToBackStack(null)
                            .commit();
                    // Returning true marks the click as handled.
                    return true;
                });
            }
        }

        {
            Preference toggle = findPreference("contacts_sort");
            if (toggle != null) {
                toggle.setOnPreferenceChangeListener(invalidateContacts());
            }
        }
    }

    private void openFilteredContacts() {
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
        setPreferenceScreen(root);

        for (Contact c : Contact.getContacts(getActivity())) {
            CheckBoxPreference cbp = new CheckBoxPreference(getActivity());
            cbp.setChecked(SAOSettings.showContact(getActivity(), c.getId()));
            cbp.setTitle(c.getName());
            // The key ties each checkbox to its contact id, e.g. id 42 becomes
            // "display_contact_42"; the checked state starts from SAOSettings.showContact.
            cbp.setKey("display_contact_" + c.getId());
            cbp.setOnPreferenceChangeListener(invalidateContacts());
            root.addPreference(cbp);
        }
    }

    private static Preference.OnPreferenceChangeListener invalidateContacts() {
        return (p, newValue) -> {
            // The friends orb reloads its list next time it opens
            Contact.invalidateMemCache();
            return true;
        };
    }
}
