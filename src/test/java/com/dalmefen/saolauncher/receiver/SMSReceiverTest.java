/*
 * Tests the SMS receiving path: a raw PDU is broadcast as SMS_DELIVER into a Robolectric SMS
 * provider, then the tests check what is stored, whether a popup activity and a notification
 * appear under the sms_intercept and show_sms_notification preferences, and how the popup's
 * buttons mark the message read or reply to it. deliver and unread are public and static so the
 * orb tests reuse the same message and count. Every deliver adds one more unread row, so counts
 * build up within a test.
 */
package com.dalmefen.saolauncher.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.providers.telephony.SmsProvider;
import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.activity.SMSPopupActivity;
import com.dalmefen.textmanager.text.Text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {
    /**
     * unread() matches rows on both SENDER and BODY, so these must agree with what the PDU below
     * carries.
     */
    public static final String SENDER = "+31641600986";
    public static final String BODY = "How are you?";
    // SMS-DELIVER via service centre +31624000000 from +31641600986, 7-bit text "How are you?"
    private static final String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

    private final Application app = RuntimeEnvironment.getApplication();

    // The device's SMS provider, then the SMS_DELIVER broadcast of the PDU
    public static void deliver(Application app) {
        Robolectric.setupContentProvider(SmsProvider.class, "sms;mms-sms");
        // Two hex digits make one byte, so the array is half the string's length; with an odd
        // length the last digit would be dropped.
        byte[] pdu = new byte[PDU.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(PDU.substring(2 * i, 2 * i + 2), 16);
        }
        // "pdus" holds an array of byte arrays and "format" names the 3GPP encoding, the extras
        // the platform's SMS_DELIVER intent carries.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        // Idling runs the receiver, so the row is stored before any caller queries it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts unread inbox rows from SENDER with BODY; two deliveries with nothing marked read give
     * 2.
     */
    public static int unread(Application app) {
        try (Cursor inbox = app.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, null,
                "address=? AND body=? AND read=0", new String[]{SENDER, BODY}, null)) {
            return inbox.getCount();
        }
    }

    private int notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size();
    }

    /**
     * Clicks a button, runs the posted work and returns the newest dialog, which is a new one when
     * the click opened it, as with the reply dialog.
     */
    private static Dialog click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void deliveredTextIsStoredAndShownAsThePreferencesSay() {
        // With both preferences off, the message is still stored, but no popup starts and no
        // notification is posted.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("sms_intercept", false).putBoolean("show_sms_notification", false).commit();
        deliver(app);
        assertEquals(1, unread(app));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, notifications());

        // Clearing the preferences brings back both the popup and the notification; the count is 2
        // because the first message is still unread.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        deliver(app);
        assertEquals(2, unread(app));
        Intent tap = shadowOf(shadowOf(app.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The started activity and the notification's tap intent must both target SMSPopupActivity
        // with a Text carrying BODY.
        for (Intent intent : new Intent[]{shadowOf(app).getNextStartedActivity(), tap}) {
            assertEquals(SMSPopupActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(BODY, ((Text) intent.getParcelableExtra(SMSPopupActivity.EXTRAS_TEXT)).getBody());
        }
    }

    /**
     * Each call delivers one more message and builds the popup from the intent it started; the
     * title is the raw number, as this class inserts no contact.
     */
    private SMSPopupActivity popup() {
        deliver(app);
        SMSPopupActivity popup = Robolectric.buildActivity(SMSPopupActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(SENDER, ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(BODY, ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        return popup;
    }

    @Test
    public void popupClosesAsReadOrRepliesToTheSender() {
        SMSPopupActivity popup = popup();
        assertEquals(1, notifications());
        // The negative button marks the message read, removes the notification and finishes the
        // popup.
        click(ShadowDialog.getLatestDialog(), R.id.dialog_negative);
        assertEquals(0, unread(app));
        assertEquals(0, notifications());
        assertTrue(popup.isFinishing());

        // The second popup's positive button opens a reply dialog whose own positive button sends
        // to SENDER through subscription 1 and finishes the popup.
        ShadowSmsManager.setDefaultSmsSubscriptionId(1);
        popup = popup();
        Dialog reply = click(ShadowDialog.getLatestDialog(), R.id.dialog_positive);
        ((EditText) reply.findViewById(R.id.dialog_message)).setText("Fine, thanks");
        click(reply, R.id.dialog_positive);
        ShadowSmsManager.TextMultipartParams sent =
                shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentMultipartTextMessageParams();
        assertEquals(SENDER, sent.getDestinationAddress());
        assertEquals("Fine, thanks", String.join("", sent.getParts()));
        assertTrue(popup.isFinishing());
    }
}
