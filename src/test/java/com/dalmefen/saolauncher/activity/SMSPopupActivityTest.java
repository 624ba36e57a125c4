package com.dalmefen.saolauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.receiver.SmsDelivery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SMSPopupActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SMSPopupActivity popup;
    private Dialog dialog;

    @Before
    public void receiveText() {
        SmsDelivery.setUpProvider();
        app.sendBroadcast(SmsDelivery.intent());
        shadowOf(Looper.getMainLooper()).idle();
        popup = Robolectric.buildActivity(SMSPopupActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(SmsDelivery.SENDER, ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(SmsDelivery.BODY, ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
    }

    private int unread() {
        try (Cursor cursor = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, "read=0", null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void replySendsTheTypedAnswerToTheSender() {
        ShadowSmsManager.setDefaultSmsSubscriptionId(1);
        dialog.findViewById(R.id.dialog_positive).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.dialog_message)).setText("Fine, thanks");
        reply.findViewById(R.id.dialog_positive).performClick();

        ShadowSmsManager.TextMultipartParams sent =
                shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentMultipartTextMessageParams();
        assertEquals(SmsDelivery.SENDER, sent.getDestinationAddress());
        assertEquals("Fine, thanks", String.join("", sent.getParts()));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void closeMarksTheThreadReadAndClearsTheNotification() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(1, unread());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        dialog.findViewById(R.id.dialog_negative).performClick();
        assertEquals(0, unread());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertTrue(popup.isFinishing());
    }
}
