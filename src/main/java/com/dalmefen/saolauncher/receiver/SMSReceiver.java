/*
 * Handles each incoming text passed to onMessageReceived by checking two independent SAOSettings
 * flags. One flag launches SMSPopupActivity with the Text attached as an extra, and the other
 * posts an SMSNotification. Both, either or neither may happen for the same message.
 */
package com.dalmefen.saolauncher.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.saolauncher.activity.SMSPopupActivity;
import com.dalmefen.saolauncher.orb.message.SMSNotification;
import com.dalmefen.textmanager.text.Text;
import com.dalmefen.textmanager.text.TextReceiver;

public class SMSReceiver extends TextReceiver {
    private static final String TAG = "SMSReceiver";

    @Override
    public void onMessageReceived(Context context, Text text) {
        if (SAOSettings.interceptSMS(context)) {
            // Hand the received text to the popup activity
            Intent launch = new Intent(context, SMSPopupActivity.class);
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launch.putExtra(SMSPopupActivity.EXTRAS_TEXT, text);
            context.startActivity(launch);
            Log.d(TAG, "Showing SMS Popup");
        }
        if (SAOSettings.showSMSNotification(context)) {
            SMSNotification.notify(context, text);
            Log.d(TAG, "Showing SMS Notification");
        }
    }
}
