/*
 * Home-screen widget provider whose button, R.id.button1, sends a broadcast with a custom action
 * back to this class. onReceive turns that broadcast into a fresh launch of MainActivity with a
 * stay_awake extra set to true. updateAppWidget builds the RemoteViews and the click
 * PendingIntent. It is called for each id in onUpdate, and for any other intent that carries a
 * widget id.
 */
package com.dalmefen.saolauncher.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.R;

public class Widget extends AppWidgetProvider {
    private static final String ACTION_WIDGET_BROADCAST = "com.dalmefen.saolauncher.WIDGET_BROADCAST";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION_WIDGET_BROADCAST)) {
            Intent i = new Intent(context, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Combining NEW_TASK with CLEAR_TASK discards any existing task for MainActivity, so
            // the launch starts from an empty stack.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("stay_awake", true);
            context.startActivity(i);
        } else if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }

        // The superclass still receives every intent, so standard widget actions still reach
        // onUpdate and the other provider callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        for (int i : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, i);
        }
    }

    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_WIDGET_BROADCAST, null, context, Widget.class), 0);
        views.setOnClickPendingIntent(R.id.button1, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
