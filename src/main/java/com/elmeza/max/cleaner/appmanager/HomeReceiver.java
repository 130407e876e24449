/*
 * On each unlock, asks AppManagerService to rebuild the app table with APPMANAGER_RE_INIT,
 * throttled by the last run time stored in preferences.
 */
package com.elmeza.max.cleaner.appmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elmeza.max.cleaner.max.util.PreferencesUtil;

public class HomeReceiver extends BroadcastReceiver {

    private final String APPMANAGER_INIT_TIME = "APPMANAGER_INIT_TIME";

    @Override
    public void onReceive(Context context, Intent intent) {
        long beforeTime = PreferencesUtil.getPreferences(context, APPMANAGER_INIT_TIME, 0L);
        long currentTime = System.currentTimeMillis();
        // re-initialise the app list at most once a day
        if (currentTime - beforeTime > 3600 * 1000 * 24) {
            PreferencesUtil.setPreferences(context, APPMANAGER_INIT_TIME, System.currentTimeMillis());
            Intent serviceIntent = new Intent();
            serviceIntent.setClass(context, AppManagerService.class);
            serviceIntent.setAction("APPMANAGER_RE_INIT");
            context.startService(serviceIntent);
        }
    }
}
