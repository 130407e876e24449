package com.elmeza.max.cleaner.max.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.WindowManager;

import com.elneren.lib.applock.helper.HashHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * App-wide helpers: starting and finishing screens, opening the store page, launching other apps,
 * the app version, the screen size, and the MD5 keys used as database ids and file fingerprints.
 */
public class MyUtil {

    /**
     * Earliest time (ms) the next interstitial ad may show; MainActivity reads and moves it.
     */
    public static long nextInterstitialAdTime = 0;

    /**
     * Files larger than this (bytes) are hashed by getFileMd5 over their first md5MaxSize bytes
     * only; VirusScanner tells the server which of the two modes a hash used.
     */
    public static final long md5MaxSize = 10 * 1024 * 1024L;

    private static final String STORE_APP_URI = "market://details?id=";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Starts the screen. A Context that is not an Activity gets FLAG_ACTIVITY_NEW_TASK. An
     * ActivityNotFoundException reaches the caller.
     */
    public static void activityStart(Context context, Intent intent) {
        // Without FLAG_ACTIVITY_NEW_TASK, starting from a non-Activity context throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void activityFinish(Activity activity) {
        activity.finish();
    }

    /**
     * Starts cls as the only screen of a new task, so every open screen is rebuilt (used after a
     * language change).
     */
    public static void restartApp(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // FLAG_ACTIVITY_CLEAR_TASK only works together with FLAG_ACTIVITY_NEW_TASK; the pair drops
        // every screen of the existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the app's launcher screen; an app that is not installed gets its store page instead.
     */
    public static void launchApp(Context context, String packageName) {
        // Null when the package is not installed or has no launcher screen.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            openStorePage(context, packageName);
            return;
        }
        try {
            activityStart(context, intent);
        } catch (ActivityNotFoundException e) {
            openStorePage(context, packageName);
        }
    }

    /**
     * Opens this app's store page so the user can rate it.
     */
    public static void rateApp(Context context) {
        openStorePage(context, context.getPackageName());
    }

    /**
     * Tries the store app first, then the store web page; with neither available nothing opens.
     */
    private static void openStorePage(Context context, String packageName) {
        try {
            activityStart(context, new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_APP_URI + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activityStart(context, new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL + packageName)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * This app's versionName, or "" when it cannot be read.
     */
    public static String getApkVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be missing from the manifest, so null is turned into "".
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The full screen size in pixels: x is the width, y the height.
     */
    public static Point getDisplayMetrics(Context context) {
        Point point = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealSize includes the system bars, so y can exceed the height the app can draw in.
        windowManager.getDefaultDisplay().getRealSize(point);
        return point;
    }

    /**
     * Lowercase hex MD5 of the text (HashHelper.md5); "" for empty input. Database ids are built with it.
     */
    public static String getKeyMd5(String key) {
        return HashHelper.md5(key);
    }

    /**
     * The same hash as getKeyMd5, so ids built with one are found with the other.
     */
    public static String getStringMd5(String text) {
        return getKeyMd5(text);
    }

    /**
     * Lowercase hex MD5 of the bytes; "" for null.
     */
    public static String getByteMd5(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Every Java platform must provide MD5, so the catch below only satisfies the checked
            // exception.
            return toHex(digest.digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Lowercase hex MD5 of the file content; files over md5MaxSize are hashed over their first
     * md5MaxSize bytes. "" when the file cannot be read.
     */
    public static String getFileMd5(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            // Counts down the bytes still allowed; a 25 MB file is hashed over its first 10485760
            // bytes only.
            long remaining = md5MaxSize;
            int len;
            // remaining is tested first, so no read happens once the limit is reached; the int
            // cast is safe because the minimum is at most 8192.
            while (remaining > 0 && (len = in.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1) {
                digest.update(buffer, 0, len);
                remaining -= len;
            }
            return toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            // Any read error gives "", the same as an empty path; an empty file gives the MD5 of
            // no bytes instead.
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b & 0xFF turns a negative byte into 0..255; (byte) 0xAB would otherwise print as
            // "ffffffab".
            String hex = Integer.toHexString(b & 0xFF);
            // Pads single digits, so 0x0A becomes "0a" and 16 digest bytes always give 32
            // characters.
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
