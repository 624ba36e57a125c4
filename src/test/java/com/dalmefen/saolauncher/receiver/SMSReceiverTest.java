package com.dalmefen.saolauncher.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;

import com.dalmefen.saolauncher.activity.SMSPopupActivity;
import com.dalmefen.textmanager.text.Text;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SmsDelivery.setUpProvider();
    }

    private int deliver() {
        app.sendBroadcast(SmsDelivery.intent());
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor inbox = app.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, inbox.getCount());
            inbox.moveToFirst();
            assertEquals(SmsDelivery.SENDER, inbox.getString(inbox.getColumnIndexOrThrow(Telephony.Sms.ADDRESS)));
            assertEquals(SmsDelivery.BODY, inbox.getString(inbox.getColumnIndexOrThrow(Telephony.Sms.BODY)));
            assertEquals(0, inbox.getInt(inbox.getColumnIndexOrThrow(Telephony.Sms.READ)));
        }
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size();
    }

    @Test
    public void deliveredTextIsStoredShownInPopupAndNotified() {
        assertEquals(1, deliver());

        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(SMSPopupActivity.class.getName(), popup.getComponent().getClassName());
        Text text = popup.getParcelableExtra(SMSPopupActivity.EXTRAS_TEXT);
        assertEquals(SmsDelivery.BODY, text.getBody());
        assertTrue(text.getThreadId() > 0);

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SMSPopupActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(SmsDelivery.BODY, ((Text) tap.getParcelableExtra(SMSPopupActivity.EXTRAS_TEXT)).getBody());
    }

    @Test
    public void withPopupAndNotificationOffTheTextIsOnlyStored() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("sms_intercept", false).putBoolean("show_sms_notification", false).commit();

        assertEquals(0, deliver());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
