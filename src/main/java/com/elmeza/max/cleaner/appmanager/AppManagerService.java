/*
 * Runs app-table maintenance requested by intents, choosing the work by the intent's action
 * string. Work happens on the IntentService worker thread, one intent at a time. Each request
 * builds a fresh AppManagerUtil, and the add and remove actions read the package name from the
 * APPMANAGER_PACKAGENAME extra.
 */
package com.elmeza.max.cleaner.appmanager;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

public class AppManagerService extends IntentService {

    public AppManagerService() {
        super("AppManagerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            String packageName = intent.getStringExtra("APPMANAGER_PACKAGENAME");
            String action = intent.getAction();
            AppManagerUtil appManagerUtil = new AppManagerUtil(this);
            switch (action) {
                case "APPMANAGER_INIT":
                    appManagerUtil.initAppList();
                    break;
                case "APPMANAGER_RE_INIT":
                    appManagerUtil.reInitAppList();
                    break;
                case "APPMANAGER_ADD":
                    // Add and remove do nothing when the extra is missing or empty. Action strings
                    // not listed in the switch fall through with no work.
                    if (TextUtils.isEmpty(packageName)) {
                        return;
                    }
                    appManagerUtil.addAppRecord(packageName);
                    break;
                case "APPMANAGER_REMOVE":
                    if (TextUtils.isEmpty(packageName)) {
                        return;
                    }
                    appManagerUtil.removeAppRecord(packageName);
                    break;
                case "APPMANAGER_CHECKED":
                    appManagerUtil.checkAppSelf();
                    break;
            }
        } catch (Exception exception) {
            // Failures inside AppManagerUtil are printed only; the service neither retries nor
            // reports them.
            exception.printStackTrace();
        }
    }
}
