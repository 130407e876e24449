package com.elmeza.max.cleaner.max;

import android.util.Log;

/**
 * Logging wrapper that drops every message unless enable is true.
 */
public class MyLog {
    private static String tag = "MyLog";
    /**
     * Nothing in the app sets this, so it stays false and all logging is off.
     */
    private static boolean enable;

    public static void v(String tag, String str) {
        if (enable)
            Log.v(tag, str);
    }

    public static void d(String tag, String str) {
        if (enable)
            Log.d(tag, str);
    }

    public static void e(String tag, String str) {
        if (enable)
            Log.e(tag, str);
    }

    /**
     * The one-argument forms log under the shared tag "MyLog".
     */
    public static void v(String str) {
        v(tag, str);
    }

    public static void d(String str) {
        d(tag, str);
    }

    public static void e(String str) {
        e(tag, str);
    }
}
