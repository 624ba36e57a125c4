package com.dalmefen.saolauncher;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.dalmefen.saolauncher.smsextension2.SMSUtils;

/**
 * Status bar notifications for incoming SMSs
 */
public class SMSNotification {
    public static void generateNotification(Context context, SMS message, Intent intent) {
        // Human readable values
        CharSequence title = message.getSenderName();
        CharSequence text = message.getBody();

        // Open the given intent when the notification is tapped
        intent.putExtra("com.dalmefen.saolauncher.EXTRAS_SEEN", true);
        PendingIntent contentIntent = PendingIntent.getActivity(context, getIntFromNumber(message), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Set up the builder
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        Uri notificationUri = SAOSettings.getNotificationUri(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setTicker(text)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(false)
                .setSound(notificationUri)
                .setLights(Color.BLUE, 1000, 1500);

        // Post the notification
        notificationManager.notify(getIntFromNumber(message), builder.build());
    }

    public static void dismissNotification(Context context, SMS message) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(getIntFromNumber(message));
    }

    /**
     * Turns the sender's phone number into an int, used as the notification id.
     *
     * @param message The message whose sender number is converted
     * @return The sender number as an int
     */
    private static int getIntFromNumber(SMS message) {
        return SMSUtils.getDigits(message.getSenderNumber());
    }
}
