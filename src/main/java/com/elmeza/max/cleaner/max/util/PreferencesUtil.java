package com.elmeza.max.cleaner.max.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's settings in the default SharedPreferences. Each getter returns the
 * stored value, or the given default when the key is absent. Writes are visible to reads at once.
 */
public class PreferencesUtil {

    private static SharedPreferences getShare(Context context) {
        // The default file is shared by the whole app, so keys from every caller share one
        // namespace.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getPreferences(Context context, String key, boolean defValue) {
        // A key stored with another type makes these getters throw ClassCastException, e.g. an int
        // read with the long getter.
        return getShare(context).getBoolean(key, defValue);
    }

    public static int getPreferences(Context context, String key, int defValue) {
        return getShare(context).getInt(key, defValue);
    }

    public static long getPreferences(Context context, String key, long defValue) {
        return getShare(context).getLong(key, defValue);
    }

    public static String getPreferences(Context context, String key, String defValue) {
        return getShare(context).getString(key, defValue);
    }

    public static void setPreferences(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a process killed
        // right after may lose the write.
        getShare(context).edit().putBoolean(key, value).apply();
    }

    public static void setPreferences(Context context, String key, int value) {
        getShare(context).edit().putInt(key, value).apply();
    }

    public static void setPreferences(Context context, String key, long value) {
        getShare(context).edit().putLong(key, value).apply();
    }

    /**
     * A null value removes the key.
     */
    public static void setPreferences(Context context, String key, String value) {
        getShare(context).edit().putString(key, value).apply();
    }
}
