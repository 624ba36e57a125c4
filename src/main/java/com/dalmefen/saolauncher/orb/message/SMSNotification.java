package com.dalmefen.saolauncher.orb.message;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dalmefen.saolauncher.R;
import com.dalmefen.saolauncher.SAOSettings;
import com.dalmefen.saolauncher.activity.SMSPopupActivity;
import com.dalmefen.textmanager.text.Text;
import com.dalmefen.textmanager.text.TextManager;

/**
 * Status bar notifications for incoming SMSs
 */
public class SMSNotification {
    private static final String CHANNEL_ID = "messages";

    /**
     * Tapping the notification opens SMSPopupActivity. FLAG_ACTIVITY_NEW_TASK is needed because
     * the context need not be an activity.
     */
    public static void notify(Context context, Text message) {
        Intent intent = new Intent(context, SMSPopupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(SMSPopupActivity.EXTRAS_TEXT, message);
        generateNotification(context, message, intent);
    }

    public static void generateNotification(Context context, Text message, Intent intent) {
        // Human readable values
        CharSequence title = TextManager.getInstance(context).getSender(message).get().getDisplayName();
        CharSequence text = message.getBody();

        // Open the given intent when the notification is tapped
        intent.putExtra(SMSPopupActivity.EXTRAS_SEEN, true);
        // The request code is the notification id, so each thread keeps its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces its extras with the newest message.
        PendingIntent contentIntent = PendingIntent.getActivity(context, getNotificationId(message), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Set up the builder
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        Uri notificationUri = SAOSettings.getNotificationUri(context);
        // With autoCancel off, a tap leaves the notification posted; the popup cancels it when
        // EXTRAS_SEEN is set. The light is on 1000 ms and off 1500 ms.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setTicker(text)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(false)
                .setSound(notificationUri)
                .setLights(Color.BLUE, 1000, 1500);

        // Post the notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O. Creating a channel that already exists changes
            // nothing, so this runs on every notification.
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, context.getString(R.string.channel_title_messages), NotificationManager.IMPORTANCE_HIGH));
        }
        // One notification per thread: a newer message in the same thread replaces the earlier
        // one.
        notificationManager.notify(getNotificationId(message), builder.build());
    }

    /**
     * Cancels the notification for the message's whole thread.
     */
    public static void dismissNotification(Context context, Text message) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(getNotificationId(message));
    }

    /**
     * Turns the message's thread into an int, used as the notification id.
     *
     * @param message The message whose thread id is converted
     * @return The thread id as an int
     */
    private static int getNotificationId(Text message) {
        // The cast keeps only the low 32 bits of the thread id.
        return (int) message.getThreadId();
    }
}
