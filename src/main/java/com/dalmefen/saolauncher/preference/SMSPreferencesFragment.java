/*
 * Shows SMS settings, and on every resume rebuilds the "sms" category. It adds either the enabled
 * entry or the "make default" entry, depending on whether the app is currently the default SMS
 * app, and then three notification preferences created in code. onCreate keeps references to the
 * two XML entries before emptying the category, so they can be re-added later. Rebuilding in
 * onResume means a change of default made in the system dialog shows up when the screen returns.
 */
package com.dalmefen.saolauncher.preference;

import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.RingtonePreference;
import android.provider.Telephony;

import androidx.annotation.Nullable;

import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOSettings;

/**
 * Keeps track of SMS prefs
 */
public class SMSPreferencesFragment extends HUDResetFragment {
    /**
     * Both are detached from the screen after onCreate and exist only through these fields until
     * onResume adds one back.
     */
    private Preference mDisabled;
    private Preference mEnabled;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.activity_sms_preferences);
        PreferenceCategory smsCategory = (PreferenceCategory) findPreference("sms");

        mDisabled = findPreference("pref_key_sms_disabled");
        mEnabled = findPreference("pref_key_sms_enabled");

        // Clears the XML order so onResume controls which entries appear and in what sequence.
        smsCategory.removeAll();
    }

    @Override
    public void onResume() {
        super.onResume();

        PreferenceCategory smsCategory = (PreferenceCategory) findPreference("sms");
        // Clearing first stops repeated resumes from stacking duplicate entries.
        smsCategory.removeAll();

        if (mDisabled != null) {
            if (SAOSettings.isDefaultSMSApp(getActivity())) {
                smsCategory.addPreference(mEnabled);
            } else {
                smsCategory.addPreference(mDisabled);
            }

            mDisabled.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference p) {
                    // Opens the system prompt to make this package the default SMS app. The
                    // outcome is picked up by the next onResume rebuild.
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                            getActivity().getPackageName());
                    startActivityForResult(intent, 10001);
                    return true;
                }
            });
        }

        addSMSPreference();
    }

    /**
     * Adds default sms notification preferences
     * They are re-added here so they are below the "change default" preferences
     */
    private void addSMSPreference(){

        PreferenceCategory smsCategory = (PreferenceCategory) findPreference("sms");

        // The preferences are rebuilt on each resume, so checked states come fresh from
        // SAOSettings, and the keys tie them to the stored values.
        CheckBoxPreference intercept = new CheckBoxPreference(getActivity());
        intercept.setTitle(R.string.preferences_title_sms_intercept);
        intercept.setKey("sms_intercept");
        intercept.setChecked(SAOSettings.interceptSMS(getActivity()));
        smsCategory.addPreference(intercept);

        CheckBoxPreference checkbox = new CheckBoxPreference(getActivity());
        checkbox.setTitle(R.string.preferences_title_sms_notification);
        checkbox.setKey("show_sms_notification");
        checkbox.setChecked(SAOSettings.showSMSNotification(getActivity()));
        smsCategory.addPreference(checkbox);

        RingtonePreference ringTone =  new RingtonePreference(getActivity());
        ringTone.setTitle(R.string.preferences_title_notification_sound);
        ringTone.setKey("notification_uri");
        // Limits the picker to notification sounds. The choice is stored under notification_uri.
        ringTone.setRingtoneType(RingtoneManager.TYPE_NOTIFICATION);
        smsCategory.addPreference(ringTone);
    }
}
