package com.elneren.lib.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elneren.lib.applock.service.AppLockService;

/**
 * Starts AppLockService again after a reboot, and when the service sends
 * "com.maxlib.applock.BootCompleteReceiver" from onDestroy or onLowMemory. The service decides from
 * the stored settings whether to lock.
 */
public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent names the class explicitly, so only this app's service starts. The
        // broadcast's action and extras are neither read nor passed on.
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, AppLockService.class);
        context.startService(serviceIntent);
    }
}
