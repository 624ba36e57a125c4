/*
 * Notification listener service with no overrides, so it keeps NotificationListenerService's
 * default behaviour.
 */
package com.dalmefen.saolauncher.service;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.notification.NotificationListenerService;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MusicListenerService extends NotificationListenerService {
}
