/*
 * Calls HUD.start with the broadcast's context on every broadcast this receiver gets, without
 * checking the action.
 */
package com.dalmefen.saolauncher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalmefen.saolauncher.HUD;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        HUD.start(context);
    }
}
