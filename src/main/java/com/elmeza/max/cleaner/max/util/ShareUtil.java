package com.elmeza.max.cleaner.max.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elmeza.max.cleaner.R;

/**
 * Shares the app through the system share sheet.
 */
public class ShareUtil {

    /**
     * Offers every app that takes plain text, with the app name as subject and the share text as
     * body (the same message ShareSelectDialog sends).
     */
    public static void systemShare(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_view_content));
        // The chooser appears every time, even when the user has picked a default app for text.
        Intent chooser = Intent.createChooser(intent, context.getResources().getString(R.string.share_with_friends));
        if (!(context instanceof Activity)) {
            // The flag goes on the chooser, because the chooser is the intent that is actually
            // started.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
