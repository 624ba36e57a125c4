/*
 * Builds the root settings screen, where most entries open a sub-screen by replacing
 * android.R.id.content and pushing the transaction onto the back stack. Two entries are gated by a
 * permission: Swipe needs the overlay permission on Android M and later, and Contacts needs the
 * "friends" orb permissions. When either is missing, the request goes out and the matching
 * callback (onActivityResult or onRequestPermissionsResult) checks again and opens the sub-screen
 * if it is now allowed. Changing language or theme relaunches the host activity with the list's
 * scroll position as extras. onStart reads the same keys back from the fragment arguments. An
 * optional AttachListener runs once the preference XML is loaded, and addPurchasePreference can
 * insert an upgrade entry.
 */
package com.dalmefen.saolauncher.preference;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.vending.billing.util.PurchaseActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.dalmefen.saolauncher.Orbs;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.saolauncher.activity.OrbOrderActivity;
import com.dalmefen.saolauncher.util.UIUtil;
import com.dalmefen.service.weather.PermissionUtils;

/**
 * The Fragment containing the full list of preferences. Additional fragments
 * will be used to organize the screen better.
 */
public class PreferencesFragment extends PreferenceFragment {
    /**
     * These two keys are written when the activity restarts for a language or theme change and
     * read in onStart to restore the scroll position.
     */
    private static final String EXTRA_LIST_POSITION = "list_position";
    private static final String EXTRA_LIST_VIEW_OFFSET = "list_view_top";
    /**
     * The two codes are distinct so the switches in onActivityResult and
     * onRequestPermissionsResult can tell the two permission flows apart.
     */
    private static final int REQUEST_CODE_WINDOW_OVERLAY_PERMISSION = 1;
    private static final int REQUEST_CODE_PERMISSIONS_FRIENDS = 2;
    /**
     * Optional hook. It must be set before onCreate to be called.
     */
    private AttachListener mAttachListener;

    /**
     * Works only once the fragment's view exists, as in onStart and in click listeners. Before
     * that getView() is null.
     */
    public ListView getListView() {
        return (ListView) getView().findViewById(android.R.id.list);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.activity_preferences);

        if (mAttachListener != null) {
            // Runs after addPreferencesFromResource, so the listener can look up preferences such
            // as the "options" category used by addPurchasePreference.
            mAttachListener.onAttach();
        }

        {
            Preference toggle = findPreference("swipe");
            if (toggle != null) {
                toggle.setOnPreferenceClickListener(p -> {
                    // Below Android M no check is made. On M and later, a missing overlay
                    // permission sends the user to the system settings page for this package, and
                    // the sub-screen opens only later, from onActivityResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
                        startActivityForResult(intent, REQUEST_CODE_WINDOW_OVERLAY_PERMISSION);
                        return true;
                    }

                    SwipePreferencesFragment fragment = new SwipePreferencesFragment();
                    getFragmentManager().beginTransaction()
                            .replace(android.R.id.content, fragment)
                            .addToBackStack(null)
                            .commit();
                    return true;
                });
            }
        }

        {
            Preference toggle = findPreference("contacts");
            if (toggle != null) {
                toggle.setOnPreferenceClickListener(p -> {
                    // Asks for the permissions through the activity. Navigation resumes in
                    // onRequestPermissionsResult if they are granted.
                    if (!PermissionUtils.hasPermissions(getContext(), Orbs.getPermissionsForOrb("friends"))) {
                        ActivityCompat.requestPermissions(getActivity(), Orbs.getPermissionsForOrb("friends"), REQUEST_CODE_PERMISSIONS_FRIENDS);
                        return true;
                    }

                    ContactsPreferencesFragment fragment = new ContactsPreferencesFragment();
                    getFragmentManager().beginTransaction()
                            .replace(android.R.id.content, fragment)
                            .addToBackStack(null)
                            .commit();
                    return true;
                });
            }
        }

        {
            Preference toggle = findPreference("apps");
            if (toggle != null) {
                toggle.setOnPreferenceClickListener(p -> {
                    AppsPreferencesFragment fragment = new AppsPreferencesFragment();
                    getFragmentManager().beginTransaction()
                            .replace(android.R.id.content, fragment)
                            .addToBackStack(null)
                            .commit();
                    return true;
                });
            }
        }

        {
            Preference toggle = findPreference("audio");
            if (toggle != null) {
                toggle.setOnPreferenceClickListener(p -> {
                    AudioPreferencesFragment fragment = new AudioPreferencesFragment();
                    getFragmentManager().beginTransaction()
                            .replace(android.R.id.content, fragment)
                            .addToBackStack(null)
                            .commit();
                    return true;
                });
            }
        }

        {
            Preference toggle = findPreference("sms");
            if (toggle != null) {
                toggle.setOnPreferenceClickListener(p -> {
                    SMSPreferencesFragment fragment = new SMSPreferencesFragment();
                    getFragmentManager().beginTransaction()
                            .replace(android.R.id.content, fragment)
                            .addToBackStack(null)
                            .commit();
                    return true;
                });

                // Devices without telephony lose the SMS entry. It is assumed to sit in the
                // "options" category.
                if (!SAOSettings.hasTelephony(getActivity())) {
                    PreferenceCategory category = (PreferenceCategory) findPreference("options");
                    category.removePreference(toggle);
                }
            }
        }

        {
            Preference toggle = findPreference("miscellaneous");
            if (toggle != null) {
                toggle.setOnPreferenceClickListener(p -> {
                    MiscellaneousPreferencesFragment fragment = new MiscellaneousPreferencesFragment();
                    getFragmentManager().beginTransaction()
                            .replace(android.R.id.content, fragment)
                            .addToBackStack(null)
                            .commit();
                    return true;
                });
            }
        }

        {
            ListPreference toggle = (ListPreference) findPreference("language");
            if (toggle != null) {
                // The summary shows the readable title for the current locale's language code,
                // found by prefix match in getLanguageTitle.
                toggle.setSummary(getLanguageTitle(SAOSettings.getLanguage(getActivity()).getLanguage()));
                toggle.setOnPreferenceChangeListener((p, newValue) -> {
                    Intent intent = new Intent(getActivity(), getActivity().getClass());
                    // Saves the scroll position as the first visible row plus the pixel offset of
                    // its top edge. An empty list gives offset 0.
                    int index = getListView().getFirstVisiblePosition();
                    View v = getListView().getChildAt(0);
                    int top = (v == null) ? 0 : v.getTop();

                    intent.putExtra(EXTRA_LIST_POSITION, index);
                    intent.putExtra(EXTRA_LIST_VIEW_OFFSET, top);

                    // newValue is unused. The restarted activity gets this flag, and returning
                    // true lets the ListPreference store the new choice.
                    intent.putExtra("theme_restart", true);
                    startActivity(intent);
                    getActivity().finish();
                    // Replaces the default transition with a cross-fade so the restart looks like
                    // an in-place refresh.
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    return true;
                });
            }
        }

        {
            ListPreference toggle = (ListPreference) findPreference("theme");
            if (toggle != null) {
                // Same restart path as the language entry, including saving the scroll position.
                toggle.setOnPreferenceChangeListener((p, newValue) -> {
                    Intent intent = new Intent(getActivity(), getActivity().getClass());
                    int index = getListView().getFirstVisiblePosition();
                    View v = getListView().getChildAt(0);
                    int top = (v == null) ? 0 : v.getTop();

                    intent.putExtra(EXTRA_LIST_POSITION, index);
                    intent.putExtra(EXTRA_LIST_VIEW_OFFSET, top);

                    intent.putExtra("theme_restart", true);
                    startActivity(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    return true;
                });
            }
        }

        {
            Preference toggle = findPreference("orbs_order");
            if (toggle != null) {
                toggle.setOnPreferenceClickListener(p -> {
                    Intent intent = new Intent(getActivity(), OrbOrderActivity.class);
                    startActivity(intent);
                    // Blank animations suppress the usual transition into the orb-order screen.
                    getActivity().overridePendingTransition(R.anim.blank, R.anim.blank);
                    return true;
                });
            }
        }

        {
            CheckBoxPreference toggle = (CheckBoxPreference) findPreference("opt_out");
            if (toggle != null) {
                toggle.setOnPreferenceChangeListener((p, newValue) -> {
                    // The preference value is a Boolean and is passed straight to the analytics
                    // opt-out flag.
                    GoogleAnalytics.getInstance(getActivity()).setAppOptOut((Boolean) newValue);
                    return true;
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Restore user's scroll position
        Bundle e = getArguments();
        // Arguments are optional. Missing keys default to position 0 with offset 0.
        if (e != null) {
            int index = e.getInt(EXTRA_LIST_POSITION, 0);
            int top = e.getInt(EXTRA_LIST_VIEW_OFFSET, 0);
            getListView().setSelectionFromTop(index, top);
        }

        // Hide the Up button in the ActionBar
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS_FRIENDS:
                // Grant results are not read. The permissions are queried again, and a denial
                // simply leaves the user on this screen.
                if (PermissionUtils.hasPermissions(getContext(), Orbs.getPermissionsForOrb("friends"))) {
                    ContactsPreferencesFragment fragment = new ContactsPreferencesFragment();
                    getFragmentManager().beginTransaction()
                            .replace(android.R.id.content, fragment)
                            .addToBackStack(null)
                            .commit();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The two resource arrays are parallel, and the first value that starts with the code wins.
     * For code "en", that is the first value beginning with "en". With no match, and with an empty
     * code (which matches every value), the first title is returned.
     */
    private String getLanguageTitle(String languageCode) {
        String[] arrayTitle = getResources().getStringArray(R.array.language);
        String[] arrayValue = getResources().getStringArray(R.array.language_value);

        for (int i = 0; i < arrayValue.length; i++) {
            if (arrayValue[i].startsWith(languageCode)) {
                return arrayTitle[i];
            }
        }

        return arrayTitle[0];
    }

    /**
     * The host activity must be a PurchaseActivity, since the click casts to it. Order -1 puts the
     * entry ahead of the others in "options", which must already be loaded.
     */
    public void addPurchasePreference() {
        PreferenceCategory category = (PreferenceCategory) findPreference("options");
        Preference controls = new Preference(getActivity());
        controls.setTitle(R.string.preferences_title_upgrade);
        controls.setSummary(R.string.preferences_summary_iap);
        controls.setOnPreferenceClickListener(p -> {
            ((PurchaseActivity)getActivity()).purchaseItem("com.dalmefen.saolauncher");
            return true;
        });
        controls.setIcon(UIUtil.getDrawable(getActivity(), R.attr.settingsUpgradeIcon));
        controls.setOrder(-1);
        category.addPreference(controls);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // resultCode is ignored. The overlay permission itself is checked again, and if it is
            // still denied nothing happens.
            case REQUEST_CODE_WINDOW_OVERLAY_PERMISSION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
                    return;
                }

                SwipePreferencesFragment fragment = new SwipePreferencesFragment();
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, fragment)
                        .addToBackStack(null)
                        .commit();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setOnAttachListener(AttachListener attachListener) {
        mAttachListener = attachListener;
    }

    @Nullable
    public AttachListener getOnAttachListener() {
        return mAttachListener;
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Called from onCreate once preferences are loaded.
     */
    public interface AttachListener {
        void onAttach();
    }
}
