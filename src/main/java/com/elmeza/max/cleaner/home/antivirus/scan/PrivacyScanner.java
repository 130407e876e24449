/*
 * Checks the clipboard for text and reports it as a suspicious record. scan is the public entry
 * point: it collects the record from each check into a list, which is empty when nothing is found.
 */
package com.elmeza.max.cleaner.home.antivirus.scan;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.elmeza.max.cleaner.R;

import java.util.ArrayList;

public class PrivacyScanner {

    private SuspiciousRecord scanClipBoard(Context context) {
        SuspiciousRecord record = new SuspiciousRecord();
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            ClipData data = cm.getPrimaryClip();

            if(data != null) {
                record.count = 0;
                // Counts only items whose text is non-null and non-empty; a clip holding one empty
                // item and two text items gives a count of 2.
                for (int i = 0; i < data.getItemCount(); i++) {
                    if (data.getItemAt(i).getText() == null || data.getItemAt(i).getText().equals(""))
                        continue;
                    record.count++;
                }
                record.type = 1;
                record.info = context.getResources().getString(R.string.av_suspicious_clipboard);
            }
        }
        // A clipboard with no text items yields null rather than a zero-count record, and scan
        // then leaves it out.
        if(record.count <= 0) return null;
        return record;
    }


    public ArrayList<SuspiciousRecord> scan(Context context) {
        ArrayList<SuspiciousRecord> ret = new ArrayList<>();

        SuspiciousRecord record = scanClipBoard(context);
        if(record != null) ret.add(record);

        return ret;
    }
}
