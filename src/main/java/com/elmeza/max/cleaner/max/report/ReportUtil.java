/*
 * Holds one shared instance whose creation registers a ReportReceiver for the MAX_REPORT action on
 * the app-local broadcast manager. sendGameMessage broadcasts a type and package name under that
 * action, and the receiver hands them to ReportService. unRegisterGameReceiver removes the
 * receiver and clears the instance, so the next getInstance registers afresh.
 */
package com.elmeza.max.cleaner.max.report;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public class ReportUtil {

    static final String MAX_REPORT = "MAX_REPORT";

    private static volatile ReportUtil reportUtil;
    private static LocalBroadcastManager localBroadcastManager;
    private static ReportReceiver reportReceiver;

    public static ReportUtil getInstance(Context context){
        if(reportUtil == null){
            reportUtil = new ReportUtil(context);
        }
        return reportUtil;
    }

    private ReportUtil(Context context){
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        reportReceiver = new ReportReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MAX_REPORT);
        localBroadcastManager.registerReceiver(reportReceiver, intentFilter);
    }

    public void sendGameMessage(String type, String packageName){
        Intent reportIntent = new Intent();
        Bundle bundle = new Bundle();
        // The receiver copies this bundle unchanged into the service intent, so these keys reach
        // ReportService as written here.
        bundle.putString("ARGS_PACKAGE_NAME", packageName);
        bundle.putString("ARGS_TYPE", type);
        reportIntent.putExtras(bundle);
        reportIntent.setAction(MAX_REPORT);
        localBroadcastManager.sendBroadcast(reportIntent);
    }

    public static void unRegisterGameReceiver(Context context){
        try {
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
            localBroadcastManager.unregisterReceiver(reportReceiver);
            reportUtil = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
