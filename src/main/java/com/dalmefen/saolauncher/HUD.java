/*
 * Puts touch-strip windows along the screen edges and opens MainActivity when the user presses a
 * strip and drags down far enough. onCreate applies the theme, may go foreground with an ongoing
 * notification, builds one overlay per entry from SAOSettings.getHUDViews with a shared touch
 * listener, and registers a receiver for the notification's stop button. The static flag and view
 * array let hide and show change visibility without a service instance, and addView reads the same
 * flag for new strips. onDestroy removes the windows, unregisters the receiver and releases the
 * sound player.
 */
package com.dalmefen.saolauncher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.dalmefen.engine.theme.Theme;
import com.dalmefen.engine.theme.ThemedViewGroup;
import com.dalmefen.saolauncher.analytics.EasyTracker;
import com.dalmefen.saolauncher.audio.SoundPoolPlayer;
import com.dalmefen.saolauncher.util.UIUtil;

/**
 * Manages the swipe overlays that launch SAO
 */
public class HUD extends Service {
    /**
     * Broadcast sent by the notification's action button; the receiver registered in onCreate
     * stops the service when it arrives.
     */
    private static final String ACTION_DISMISS = "com.dalmefen.saolauncher.action.DISMISS";
    private static final String CHANNEL_ID = "persistent";
    private static final int NOTIFICATION_ID = 1001;

    /**
     * Static so it outlives any one instance; addView checks it, so strips created while hidden
     * start out GONE.
     */
    private static boolean HIDDEN = false;
    /**
     * Null before onCreate and after onDestroy, and empty when overlay permission is missing.
     */
    private static HUDView[] mViews = null;
    private SoundPoolPlayer mSoundPlayer;

    public static void hide(Context context) {
        setVisibility(context, true);
    }

    public static void show(Context context) {
        setVisibility(context, false);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, HUD.class);
        // Foreground start is chosen under the same setting that makes onCreate call
        // startForeground.
        if (SAOSettings.showPersistentNotification(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8 requires foreground services to have a notification
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, HUD.class));
    }

    /**
     * Does nothing when the state already matches; with no views only the flag changes, and
     * addView applies it later.
     */
    private static void setVisibility(Context context, boolean hidden) {
        if (HIDDEN != hidden) {
            HIDDEN = hidden;
            if (mViews != null) {
                for (View view : mViews) {
                    if (HIDDEN) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, which rebuilds
        // the overlays in onCreate.
        return Service.START_STICKY;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // stopSelf leads to onDestroy, which removes the overlay windows.
            stopSelf();
        }
    };

    private void addView(ThemedViewGroup view, int gravity, int width, int height, int y, OnTouchListener listener) {
        WindowManager.LayoutParams lp;

        // Android 8 and later require TYPE_APPLICATION_OVERLAY for app overlays. Not touch modal
        // plus not focusable lets touches outside the strip and all key input reach the apps
        // underneath.
        lp = new WindowManager.LayoutParams(width, height,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        lp.gravity = gravity;
        // With TOP gravity, y is the pixel offset down from the top edge.
        lp.y = y;

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.addView(view, lp);

        // Without the indicator setting no background is set here.
        if (SAOSettings.showSwipeIndicators(getContext())) {
            view.setBackground(Theme.get(getContext(), R.drawable.rectangles_on));
        }
        view.setOnTouchListener(listener);

        if (HIDDEN) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Converts the dp setting to pixels and truncates, e.g. 20 dp at density 2.5 gives 50 px.
     */
    private int getWidth() {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, SAOSettings.getSwipeWidth(getContext()), getResources().getDisplayMetrics());
    }

    private int getHeight() {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, SAOSettings.getSwipeHeight(getContext()), getResources().getDisplayMetrics());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before any view is built so Theme.get resolves drawables from the chosen theme.
        Theme.setPackageName(SAOSettings.getTheme(getContext()));

        if (SAOSettings.showPersistentNotification(getContext())) {
            Notification notification = generateNotification();
            // generateNotification returns null on failure, and the service then stays a plain
            // started service.
            if (notification != null) {
                startForeground(NOTIFICATION_ID, notification);
            }
        }

        mSoundPlayer = SoundPoolPlayer.getDefault(getContext());

        OnTouchListener actionListener = new OnTouchListener() {
            // Armed on each press and cleared after one launch, so one drag opens the activity at
            // most once.
            boolean launch = false;
            float initYPoint = -1;
            float initXPoint = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // When we press down, capture the location and begin looking for a swipe down
                        initYPoint = event.getY();
                        // Y is relative to the strip, while X is the raw screen position so it can
                        // be compared with the window width.
                        initXPoint = event.getRawX();
                        launch = true;
                        vibrate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // If we determine there was a swipe down, launch the activity
                        if (launch && event.getY() > initYPoint + getSwipeDistance()) {
                            // With a 1080 px window the midpoint is 540, so x 300 gives Left and x
                            // 540 gives Right.
                            launchSAO(initXPoint < UIUtil.getWindowWidth(getContext()) / 2
                                    ? MainActivity.Side.Left
                                    : MainActivity.Side.Right);
                            launch = false; // Don't launch again until the user presses down again
                        }
                        break;
                }
                // The listener never consumes the event.
                return false;
            }
        };

        if (canDrawSystemWindows()) {
            // Add left and right touch screen overlays
            int[] settings = SAOSettings.getHUDViews(getContext());
            mViews = new HUDView[settings.length];
            for (int i=0; i < settings.length; i++) {
                mViews[i] = new HUDView(HUD.this);

                int gravity;
                // The sign of each setting picks the edge: zero or positive is the left edge,
                // negative the right.
                if (settings[i] >= 0) {
                    gravity = Gravity.TOP | Gravity.LEFT;
                } else {
                    gravity = Gravity.TOP | Gravity.RIGHT;
                }

                // The magnitude becomes the top offset, and 1 is turned into 0. Since 0 carries no
                // sign, -1 is how a right-edge strip at the very top is stored, so -1 and 1 both
                // give y 0.
                int y = Math.abs(settings[i]);
                if (y == 1) {
                    y = 0;
                }

                addView(mViews[i], gravity, getWidth(), getHeight(), y, actionListener);
            }
        } else {
            // An empty array lets setVisibility and onDestroy loop over nothing.
            mViews = new HUDView[0];
        }

        // Unregistered in onDestroy.
        registerReceiver(mReceiver, new IntentFilter(ACTION_DISMISS));
    }

    private boolean canDrawSystemWindows() {
        // Below Android 6 overlay permission comes with install, so no check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Log.w("SAOLauncher", "Failed to draw system windows. SAO does not have permission.");
                return false;
            }
        }
        return true;
    }

    /**
     * Any exception is logged and null returned, which the caller treats as no notification.
     */
    private Notification generateNotification() {
        try {
            ensurePersistentNotificationChannel();
            CharSequence title = getText(R.string.app_name);
            CharSequence description = getText(R.string.help_description);

            // Click the notification to open the app
            PendingIntent pIntent = PendingIntent.getActivity(getContext(), 1000, getSAOIntent(MainActivity.Side.Left), PendingIntent.FLAG_UPDATE_CURRENT);

            // Click the action button to stop the service
            PendingIntent hideIntent = PendingIntent.getBroadcast(this, 1001, new Intent(ACTION_DISMISS), PendingIntent.FLAG_UPDATE_CURRENT);

            // Builder fails only into the catch above; PRIORITY_MIN keeps the entry low on
            // versions without channels.
            return new NotificationCompat.Builder(this, CHANNEL_ID)
                    // Make sure the notification is persistent
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.notif_icon_hollow)
                    .setContentTitle(title)
                    .setContentText(description)
                    .setContentIntent(pIntent)
                    .setPriority(Notification.PRIORITY_MIN)
                    .addAction(new NotificationCompat.Action(R.drawable.navigation_cancel, getString(R.string.menu_logout), hideIntent))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void ensurePersistentNotificationChannel() {
        // Notification channels exist only from Android 8.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = getSystemService(NotificationManager.class);

        // The channel already exists, leave it as it is
        if (notificationManager.getNotificationChannel(CHANNEL_ID) != null) {
            return;
        }

        String name = getString(R.string.channel_title_persistent);
        String description = getString(R.string.channel_description_persistent);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(description);
        channel.setShowBadge(false);

        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each strip added in onCreate must be removed from the WindowManager or the window would
        // outlive the service.
        unregisterReceiver(mReceiver);
        if (mViews != null) {
            for (View view : mViews) {
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                wm.removeView(view);
            }
            // Null makes later hide or show calls skip the loop.
            mViews = null;
        }

        if (mSoundPlayer != null) {
            mSoundPlayer.release();
            mSoundPlayer = null;
        }
    }

    private void vibrate() {
        Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        if (SAOSettings.swipeVibrate(getContext())) {
            if (vib.hasVibrator()) {
                // One 100 ms pulse on each press, only when the setting is on and hardware exists.
                vib.vibrate(100);
            }
        }
    }

    private void launchSAO(MainActivity.Side side) {
        // The activity is started first, then the launch is reported to analytics.
        ensureActivityStarts(getSAOIntent(side));

        EasyTracker.getInstance(getContext()).send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("launch")
                .setLabel("launch_from_hud")
                .build());
    }

    private Intent getSAOIntent(MainActivity.Side side) {
        Intent intent = new Intent(getContext(), MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the front and finishes activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Passed by enum name, e.g. "Left".
        intent.putExtra("side", side.name());
        return intent;
    }

    private float getSwipeDistance() {
        // Fixed 50 dp drag threshold in pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
    }

    private void ensureActivityStarts(Intent intent) {
        // Start the activity through a PendingIntent instead of calling startActivity directly
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pi.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled intent is only logged and no activity opens.
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return null;
    }

    protected Context getContext() {
        return this;
    }
}
