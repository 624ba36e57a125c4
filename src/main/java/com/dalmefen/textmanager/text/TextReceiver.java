/*
 * Handles the SMS_DELIVER broadcast: joins the parts of one text, stores it through
 * TextManager.receive and then hands the stored Text to the subclass. Broadcasts with any other
 * action are ignored.
 */
package com.dalmefen.textmanager.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Receives delivered SMSs, stores them in the device's inbox and hands them on as a Text
 */
public abstract class TextReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(intent.getAction())) {
            return;
        }

        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // The first part must exist, since its address and timestamp stand for the whole text.
        if (messages == null || messages.length == 0 || messages[0] == null) {
            return;
        }

        // A long text arrives in several parts
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }

        Text text = TextManager.getInstance(context).receive(
                messages[0].getDisplayOriginatingAddress(), body.toString(), messages[0].getTimestampMillis());
        // Runs only after the insert, on the thread that runs onReceive.
        onMessageReceived(context, text);
    }

    public abstract void onMessageReceived(Context context, Text text);
}
