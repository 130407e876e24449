package com.elmeza.max.cleaner.max.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elmeza.max.cleaner.R;

/**
 * Starts a feedback e-mail.
 */
public class EmailUtil {

    /**
     * Offers the installed mail apps (a chooser, so a device without one shows the system's "no
     * app" note instead of failing) with a mail whose subject is the app name and version.
     */
    public static void sendSuggestion(Context context) {
        // ACTION_SENDTO with "mailto:" matches only mail apps and leaves the recipient to the
        // user.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s %s",
                context.getResources().getString(R.string.app_name), MyUtil.getApkVersion(context)));
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs NEW_TASK.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
