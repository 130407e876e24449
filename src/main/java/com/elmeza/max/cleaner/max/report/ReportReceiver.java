/*
 * Forwards each broadcast it receives to ReportService by copying the broadcast's extras into a
 * service intent and starting it; any failure is printed and dropped.
 */
package com.elmeza.max.cleaner.max.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReportReceiver extends BroadcastReceiver {

    public ReportReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent reportIntent = new Intent(context, ReportService.class);
            reportIntent.putExtras(intent.getExtras());
            context.startService(reportIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
