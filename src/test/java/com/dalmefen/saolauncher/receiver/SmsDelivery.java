package com.dalmefen.saolauncher.receiver;

import android.content.Intent;
import android.provider.Telephony;

import com.android.providers.telephony.SmsProvider;

import org.robolectric.Robolectric;

/** The device side of an incoming SMS: its provider, and the SMS_DELIVER broadcast with a GSM PDU. */
public final class SmsDelivery {
    public static final String SENDER = "+31641600986";
    public static final String BODY = "How are you?";
    // SMS-DELIVER through service centre +31624000000, from +31641600986, 7-bit text "How are you?"
    private static final String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

    public static void setUpProvider() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms;mms-sms");
    }

    public static Intent intent() {
        byte[] pdu = new byte[PDU.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(PDU.substring(2 * i, 2 * i + 2), 16);
        }
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        intent.putExtra("pdus", new Object[]{pdu});
        intent.putExtra("format", "3gpp");
        return intent;
    }
}
