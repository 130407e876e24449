/*
 * Background service that handles the report intents started by ReportReceiver, reading their
 * extras on the worker thread.
 */
package com.elmeza.max.cleaner.max.report;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ReportService extends IntentService {

    public ReportService() {
        super("ReportService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Bundle b = intent.getExtras();
            List<ReportRecord> gameList = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins records as package@type@time separated by |, so two records give a@t@1|b@t@2, and an
     * empty list gives null rather than an empty string.
     */
    private String ListToString(List<ReportRecord> list){
        String s = null;
        for(ReportRecord r:list){
            if(s != null) {
                s = s + "|" + r.getPackageName() +"@"+r.getType()+"@"+r.getTime();
            }else {
                s = r.getPackageName() +"@"+r.getType()+"@"+r.getTime();
            }
        }
        return s;
    }
}
