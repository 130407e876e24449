package com.elmeza.max.cleaner.max.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.util.List;

/**
 * Hands apps to the system installer and uninstaller, and reads app icons.
 */
public class AppUtil {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * Opens the system uninstall prompt for the package. From an Activity it is started for a
     * result with requestCode, so the Activity's onActivityResult runs when the prompt closes.
     */
    public static void uninstallApp(Context context, String packageName, int requestCode) {
        // ACTION_DELETE only shows the system's confirmation; nothing is removed unless the user
        // accepts.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        start(context, intent, requestCode);
    }

    /**
     * One uninstall prompt per package, in list order.
     */
    public static void uninstallApp(Context context, List<String> packageNames, int requestCode) {
        // All prompts are started at once and carry the same requestCode.
        for (String packageName : packageNames) {
            uninstallApp(context, packageName, requestCode);
        }
    }

    /**
     * Opens the system installer for each apk file, in list order.
     */
    public static void installApp(Context context, List<String> apkPaths, int requestCode) {
        for (String path : apkPaths) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Passes the URI from LocationUtil.getFileUri rather than a raw path; the read grant
            // lets the installer open it.
            intent.setDataAndType(LocationUtil.getFileUri(context, new File(path)), APK_MIME_TYPE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            start(context, intent, requestCode);
        }
    }

    /**
     * The package's launcher icon; throws when the package is not installed.
     */
    public static Drawable getIconByPackage(Context context, String packageName)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationIcon(packageName);
    }

    private static void start(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // Starting from a context that is not an Activity needs NEW_TASK, and no result comes
            // back for requestCode.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
