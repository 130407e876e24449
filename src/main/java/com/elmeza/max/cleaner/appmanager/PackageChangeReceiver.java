/*
 * Turns package install and removal broadcasts into requests for AppManagerService. On install it
 * also sends a request to ScanService; both carry the package name in the APPMANAGER_PACKAGENAME
 * extra. mContext is set at the start of onReceive and read by the two handlers, so they must only
 * run from there.
 */
package com.elmeza.max.cleaner.appmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elmeza.max.cleaner.home.antivirus.realtime.ScanService;

public class PackageChangeReceiver extends BroadcastReceiver {

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast overwrites the stored context before a handler reads it.
        mContext = context;
        try {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                String dataString = intent.getDataString();
                if (TextUtils.isEmpty(dataString)) {
                    return;
                }
                // strip the "package:" scheme prefix
                String packageName = dataString.substring(8);
                // package: is eight characters, so "package:com.example.app" yields
                // "com.example.app".
                handlePackageAdded(packageName);
            }
            // Tested separately rather than as an else. Any action matching neither test,
            // including a replacement, is ignored.
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                String dataString = intent.getDataString();
                if (TextUtils.isEmpty(dataString)) {
                    return;
                }
                String packageName = dataString.substring(8);
                handlePackageRemoved(packageName);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * An empty name sends nothing. Otherwise the app-table add is requested first, then the scan,
     * and the two services run independently.
     */
    private void handlePackageAdded(String packageName) {
        try {
            if (!TextUtils.isEmpty(packageName)) {
                Intent appIntent = new Intent();
                appIntent.setClass(mContext, AppManagerService.class);
                appIntent.setAction("APPMANAGER_ADD");
                appIntent.putExtra("APPMANAGER_PACKAGENAME", packageName);
                mContext.startService(appIntent);

                Intent scanIntent = new Intent();
                scanIntent.setClass(mContext, ScanService.class);
                scanIntent.putExtra("APPMANAGER_PACKAGENAME", packageName);
                mContext.startService(scanIntent);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * There is no empty-name check here, but AppManagerService itself ignores a removal with an
     * empty name.
     */
    private void handlePackageRemoved(String packageName) {
        try {
            Intent intent = new Intent();
            intent.setClass(mContext, AppManagerService.class);
            intent.setAction("APPMANAGER_REMOVE");
            intent.putExtra("APPMANAGER_PACKAGENAME", packageName);
            mContext.startService(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
