package com.elmeza.max.cleaner.max.util;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats millisecond timestamps for display.
 */
public class TimesUtil {

    /**
     * The day of the timestamp, e.g. "2017-03-08".
     */
    public static String stampToDay(long time) {
        // A new SimpleDateFormat per call, since one instance must not be shared between threads;
        // the device time zone and locale apply.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    /**
     * Date and time of a timestamp given as text, e.g. "2017-03-08 14:05"; "" when it is not a
     * number.
     */
    public static String stampToDate(String time) {
        long stamp = parse(time);
        // -1 marks a failed parse, so every negative stamp, i.e. any time before 1970, also gives
        // "".
        if (stamp < 0) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(stamp));
    }

    /**
     * How long ago the timestamp (given as text) was, in the system's words, e.g. "5 minutes ago"
     * or "Yesterday"; "" when it is not a number.
     */
    public static String getFormatDiff(String time) {
        long stamp = parse(time);
        if (stamp < 0) {
            return "";
        }
        // MINUTE_IN_MILLIS makes minutes the finest unit, so differences under a minute are not
        // shown in seconds.
        return DateUtils.getRelativeTimeSpanString(stamp, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * The number in the text, or -1 when there is none.
     */
    private static long parse(String time) {
        if (TextUtils.isEmpty(time)) {
            return -1;
        }
        try {
            // trim lets text such as " 1488981900000\n" parse.
            return Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
