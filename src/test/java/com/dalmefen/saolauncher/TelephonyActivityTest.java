/*
 * Checks TelephonyActivity's three buttons. One asks to become the default SMS app for this
 * package, one stores the carrier's MMSC URL from its APN, and one opens MainActivity and finishes
 * the activity. The network operator must be set before the activity is built so the APN lookup
 * can find the carrier.
 */
package com.dalmefen.saolauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelephonyActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void buttonsAskForDefaultSmsSetTheApnAndLaunch() {
        // A carrier with a single MMS APN in klinker's list
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("20209");
        TelephonyActivity activity = Robolectric.buildActivity(TelephonyActivity.class).setup().get();

        Button defaultSMS = activity.findViewById(R.id.default_sms);
        assertTrue(defaultSMS.isEnabled());
        defaultSMS.performClick();
        // The request is started for a result, so it is read from the for-result queue, not the
        // plain one.
        Intent change = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.provider.Telephony.ACTION_CHANGE_DEFAULT", change.getAction());
        assertEquals(app.getPackageName(), change.getStringExtra("package"));

        activity.findViewById(R.id.default_apn).performClick();
        // Idling runs the work posted by the APN button before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://mms.myq.gr", PreferenceManager.getDefaultSharedPreferences(app).getString("mmsc_url", null));

        activity.findViewById(R.id.launch_sao).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Launching MainActivity also finishes this activity.
        assertTrue(activity.isFinishing());
    }
}
