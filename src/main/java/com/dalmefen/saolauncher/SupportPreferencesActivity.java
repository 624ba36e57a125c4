/*
 * Runs the launcher's settings screen on one PreferenceScreen keyed "screen", which is cleared and
 * refilled in place to show each sub-page instead of opening new activities. setup() inflates the
 * top-level page and wires entries that swap in the swipe, contacts, apps, audio and miscellaneous
 * pages; each of those sets nested so that Back rebuilds the top level rather than closing the
 * activity. Settings that affect the floating HUD share the resetHud listener, which stops and
 * restarts the HUD service. Language and theme changes relaunch the activity, and an upgrade
 * category is added when billing setup succeeds for a user who is not pro.
 */
package com.dalmefen.saolauncher;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Locale;

/**
 * Extends SupportPurchaseActivity, which supplies purchaseItem, the iabSetupSuccess flag and the
 * dealWithIabSetupSuccess callback used below.
 */
public class SupportPreferencesActivity extends SupportPurchaseActivity {
    /**
     * Records that the upgrade category has been added by this instance; onCreate checks it before
     * adding the category.
     */
    private boolean proOptionAdded = false;
    private static final String THEME_RESTART = "theme_restart";
    private Cache cache;
    /**
     * True while a sub-page is shown. Every open* method sets it, setup clears it, and onKeyDown
     * reads it to decide how Back behaves.
     */
    private boolean nested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the stored locale to a copy of the configuration before any preferences are
        // inflated, so titles and arrays load in the chosen language.
        Configuration config = new Configuration(getResources().getConfiguration());
        config.locale = SAOSettings.getLanguage(getContext());
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        Persist persist = new Persist(this);
        persist.load();
        // The loaded cache is what the filtered contact and app lists iterate over.
        cache = persist.getCache();
        // The extra is only present when the theme listener relaunched this screen; a normal
        // launch reads the default false.
        iabSetupSuccess = getIntent().getBooleanExtra(THEME_RESTART, false);
        if (iabSetupSuccess) {
            // Restart the floating buttons
            stopService(new Intent(getContext(), HUD.class));
            // Stopping before starting makes the HUD come back up under the newly chosen theme.
            startService(new Intent(getContext(), HUD.class));
        }

        setup();

        // Shows the upgrade option after a theme relaunch, but only to users who are not pro, and
        // marks it as added.
        if (iabSetupSuccess && !proOptionAdded && !SAOSettings.isPro(getContext())) {
            addPurchasePreference();
            proOptionAdded = true;
        }
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent keyEvent) {
        // On a sub-page, Back clears the root and rebuilds the top level; returning true consumes
        // the key so the activity stays open. On the top level the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && nested) {
            PreferenceScreen root = (PreferenceScreen) findPreference("screen");
            root.removeAll();
            setup();
            return true;
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics activity tracking is started and stopped in step with the visible lifetime.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Shared by the sub-pages; created in setup, which always runs before any sub-page can be
     * opened. Returning true lets the new value be stored.
     */
    private Preference.OnPreferenceChangeListener resetHud;

    private void setup() {
        nested = false;
        // addPreferencesFromResource appends to the current screen, so callers that rebuild must
        // clear the root first, as onKeyDown does.
        addPreferencesFromResource(R.layout.activity_preferences);

        resetHud = new Preference.OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                stopService(new Intent(getContext(), HUD.class));
                startService(new Intent(getContext(), HUD.class));
                return true;
            }
        };

        // Each top-level entry opens its sub-page in place; the null checks let a layout omit any
        // of these keys.
        Preference swipe = findPreference("swipe");
        if(swipe != null) {
            swipe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openSwipe();
                    return true;
                }
            });
        }

        Preference contacts = findPreference("contacts");
        if(contacts != null) {
            contacts.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openContacts();
                    return true;
                }
            });
        }

        Preference apps = findPreference("apps");
        if(apps != null) {
            apps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openApps();
                    return true;
                }
            });
        }

        Preference audio = findPreference("audio");
        if(audio != null) {
            audio.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openAudio();
                    return true;
                }
            });
        }

        Preference miscellaneous = findPreference("miscellaneous");
        if(miscellaneous != null) {
            miscellaneous.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openNotifications();
                    return true;
                }
            });
        }

        ListPreference language = (ListPreference) findPreference("language");
        if(language != null) {
            Locale userLocale = SAOSettings.getLanguage(getContext());
            // Shows the current language's display title as the summary, looked up from the stored
            // locale's language code.
            language.setSummary(getLanguageTitle(userLocale.getLanguage()));
            // Returning true stores the new value before the relaunch, so the new instance picks
            // it up in onCreate.
            language.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    // Restart preferences
                    startActivity(new Intent(getContext(), SupportPreferencesActivity.class));
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    return true;
                }
            });
        }

        ListPreference theme = (ListPreference) findPreference("theme");
        if(theme != null) {
            theme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    // Restart preferences
                    Intent intent = new Intent(getContext(), SupportPreferencesActivity.class);
                    // Marks the relaunch so the new instance restarts the HUD and may show the
                    // upgrade option.
                    intent.putExtra(THEME_RESTART, true);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    return true;
                }
            });
        }

        CheckBoxPreference analyticsOptOut = (CheckBoxPreference) findPreference("opt_out");
        if (analyticsOptOut != null) {
            analyticsOptOut.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A CheckBoxPreference reports its new value as a Boolean, which is forwarded
                    // as the app-wide analytics opt-out.
                    GoogleAnalytics.getInstance(getContext()).setAppOptOut((Boolean) newValue);
                    return true;
                }
            });
        }
    }

    /**
     * Walks the parallel value and title arrays and returns the title at the first value that
     * starts with the code, so a code "pt" matches a value beginning "pt". With no match it falls
     * back to the first title. Both arrays must have matching indexes.
     */
    private String getLanguageTitle(String code) {
        String[] titles = getResources().getStringArray(R.array.language);
        String[] values = getResources().getStringArray(R.array.language_value);
        for(int i = 0; i < values.length; i++) {
            if(values[i].startsWith(code)) {
                return titles[i];
            }
        }
        return titles[0];
    }

    /**
     * Only called after the miscellaneous page is inflated, where "miscellaneous" must resolve to
     * a PreferenceCategory for the cast to hold.
     */
    public void addSMSPreference() {
        PreferenceCategory pc = (PreferenceCategory) findPreference("miscellaneous");

        //Create intercept sms checkbox
        CheckBoxPreference interceptSMSPreference = new CheckBoxPreference(getContext());
        interceptSMSPreference.setTitle(R.string.preferences_title_sms_intercept);
        interceptSMSPreference.setKey("sms_intercept");
        // The checkbox starts from the stored setting, and its key ties later changes to that
        // setting.
        interceptSMSPreference.setChecked(SAOSettings.interceptSMS(getContext()));
        pc.addPreference(interceptSMSPreference);

        ListPreference notificationSoundPreference = new ListPreference(getContext());
        notificationSoundPreference.setTitle(R.string.preferences_title_notification_sound);
        notificationSoundPreference.setKey("notification_sound");
        notificationSoundPreference.setEntries(R.array.notification_sound);
        notificationSoundPreference.setEntryValues(R.array.notification_sound_value);
        notificationSoundPreference
                .setValue(Integer.toString(SAOSettings.getNotificationSound(getContext()).getVal()));
        pc.addPreference(notificationSoundPreference);
    }

    /**
     * Adds an "in-app purchases" category holding one upgrade entry that starts the purchase flow
     * and logs an analytics event.
     */
    public void addPurchasePreference() {
        PreferenceScreen root = (PreferenceScreen) findPreference("screen");
        PreferenceCategory pc = new PreferenceCategory(getContext());
        pc.setTitle(R.string.preferences_category_in_app_purchases);

        Preference purchasePreference = new Preference(getContext());
        purchasePreference.setTitle(R.string.preferences_title_upgrade);
        purchasePreference.setSummary(R.string.preferences_summary_iap);
        purchasePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The context is this activity, so the cast reaches the inherited purchaseItem.
                SupportPurchaseActivity purchaseActivity = (SupportPurchaseActivity) getContext();
                purchaseActivity.purchaseItem("com.dalmefen.saolauncher");
                EasyTracker.getInstance(getContext()).send(MapBuilder
                        .createEvent("ui_action",     // Event category (required)
                                "preferences",     // Event action (required)
                                "upgrade_to_pro",  // Event label
                                null)            // Event value
                        .build()
                );
                return true;
            }
        });
        // Order 0 places the category ahead of the inflated entries.
        pc.setOrder(0);
        // The category is attached to the root first so it has the screen's preference manager
        // when its child is added.
        root.addPreference(pc);
        pc.addPreference(purchasePreference);
    }

    /**
     * Replaces the screen with one checkbox per cached contact, each keyed by contact id so every
     * toggle is stored separately. Back from here returns to the top level, not the contacts page.
     */
    private void openFilteredContacts() {
        nested = true;
        PreferenceScreen root = (PreferenceScreen) findPreference("screen");
        root.removeAll();

        for(Contact c : Contact.getContacts(cache)) {
            CheckBoxPreference cbp = new CheckBoxPreference(getContext());
            cbp.setChecked(SAOSettings.showContact(getContext(), c.getId()));
            cbp.setTitle(c.getName());
            cbp.setKey("display_contact_" + c.getId());
            root.addPreference(cbp);
        }
    }

    /**
     * Same as the contact list, but one checkbox per cached app, keyed by package name.
     */
    private void openFilteredApps() {
        nested = true;
        PreferenceScreen root = (PreferenceScreen) findPreference("screen");
        root.removeAll();

        for(App a : App.getApps(cache)) {
            CheckBoxPreference cbp = new CheckBoxPreference(getContext());
            cbp.setChecked(SAOSettings.showApp(getContext(), a.getPackageName()));
            cbp.setTitle(a.getName());
            cbp.setKey("display_app_" + a.getPackageName());
            root.addPreference(cbp);
        }
    }

    /**
     * Swipe settings all change how the HUD is drawn, so each one restarts it through resetHud.
     */
    private void openSwipe() {
        nested = true;
        PreferenceScreen root = (PreferenceScreen) findPreference("screen");
        root.removeAll();
        addPreferencesFromResource(R.layout.activity_swipe_preferences);

        Preference showSwipeIndicators = findPreference("swipe_show");
        if(showSwipeIndicators != null) {
            showSwipeIndicators.setOnPreferenceChangeListener(resetHud);
        }

        Preference swipeWidth = findPreference("swipe_width");
        if(swipeWidth != null) {
            swipeWidth.setOnPreferenceChangeListener(resetHud);
        }

        final ListPreference swipeSide = (ListPreference) findPreference("swipe_indicator_side");
        if(swipeSide != null) {
            // The initial summary is the currently stored entry's label.
            swipeSide.setSummary(swipeSide.getEntry());
            swipeSide.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    resetHud.onPreferenceChange(preference, o);
                    for(int i = 0; i < swipeSide.getEntryValues().length; i++) {
                        if(swipeSide.getEntryValues()[i].equals(o)) {
                            swipeSide.setSummary(swipeSide.getEntries()[i]);
                            break;
                        }
                    }
                    return true;
                }
            });
        }

        Preference swipeTopCorners = findPreference("swipe_top_corners");
        if(swipeTopCorners != null) {
            swipeTopCorners.setOnPreferenceChangeListener(resetHud);
        }

        Preference swipeTopCornersBelowActionBar = findPreference("swipe_top_corners_below_actionbar");
        if(swipeTopCornersBelowActionBar != null) {
            swipeTopCornersBelowActionBar.setOnPreferenceChangeListener(resetHud);
        }

        Preference swipeSides = findPreference("swipe_sides");
        if(swipeSides != null) {
            swipeSides.setOnPreferenceChangeListener(resetHud);
        }

        Preference swipeTop = findPreference("swipe_top");
        if(swipeTop != null) {
            swipeTop.setOnPreferenceChangeListener(resetHud);
        }
    }

    /**
     * The contacts page holds a filter entry that opens the per-contact checkbox list.
     */
    private void openContacts() {
        nested = true;
        PreferenceScreen root = (PreferenceScreen) findPreference("screen");
        root.removeAll();
        addPreferencesFromResource(R.layout.activity_contacts_preferences);

        Preference filterContacts = findPreference("contacts_filter");
        if(filterContacts != null) {
            filterContacts.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openFilteredContacts();
                    return true;
                }
            });
        }
    }

    /**
     * The apps page holds a filter entry that opens the per-app checkbox list.
     */
    private void openApps() {
        nested = true;
        PreferenceScreen root = (PreferenceScreen) findPreference("screen");
        root.removeAll();
        addPreferencesFromResource(R.layout.activity_apps_preferences);

        Preference filterApps = findPreference("apps_filter");
        if(filterApps != null) {
            filterApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openFilteredApps();
                    return true;
                }
            });
        }
    }

    private void openAudio() {
        nested = true;
        PreferenceScreen root = (PreferenceScreen) findPreference("screen");
        root.removeAll();
        addPreferencesFromResource(R.layout.activity_audio_preferences);

        // Changing the sound path restarts the HUD.
        Preference soundPath = findPreference("sound_path");
        if(soundPath != null) {
            soundPath.setOnPreferenceChangeListener(resetHud);
        }
    }

    private void openNotifications() {
        nested = true;
        PreferenceScreen root = (PreferenceScreen) findPreference("screen");
        root.removeAll();
        addPreferencesFromResource(R.layout.activity_miscellaneous_preferences);

        // Toggling the persistent notification restarts the HUD.
        Preference persistentNotification = findPreference("show_persistent_notification");
        if(persistentNotification != null) {
            persistentNotification.setOnPreferenceChangeListener(resetHud);
        }

        // Only offer the SMS options when the SMS extension is installed
        if (App.doesPackageExists(getContext(), "com.dalmefen.saolauncher.smsextension")) {
            addSMSPreference();
        }
    }

    @Override
    protected void dealWithIabSetupSuccess() {
        if (!SAOSettings.isPro(getContext())) {
            addPurchasePreference();
            proOptionAdded = true;
        }
    }
}
