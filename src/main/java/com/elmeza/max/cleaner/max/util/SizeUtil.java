package com.elmeza.max.cleaner.max.util;

import java.util.Locale;

/**
 * Turns byte counts into short display text.
 */
public class SizeUtil {

    private static final long KB = 1024L;
    private static final long MB = KB * 1024L;
    private static final long GB = MB * 1024L;

    /**
     * Short size text with one decimal and a one-letter unit, e.g. 0 gives "0B", 12900000 gives
     * "12.3M".
     */
    public static String makeSizeToString(long size) {
        if (size < KB) {
            // Negative sizes are shown as "0B".
            return String.format(Locale.US, "%dB", Math.max(size, 0));
        } else if (size < MB) {
            // Rounding can reach the next unit's value: 1048575 bytes gives "1024.0K", not "1.0M".
            return String.format(Locale.US, "%.1fK", size / (float) KB);
        } else if (size < GB) {
            return String.format(Locale.US, "%.1fM", size / (float) MB);
        } else {
            // A float keeps about 7 digits, enough for one decimal even at thousands of GB.
            return String.format(Locale.US, "%.1fG", size / (float) GB);
        }
    }

    /**
     * Size text with two decimals and a two-letter unit, e.g. 12900000 gives "12.30 MB".
     */
    public static String formatFileSize(long size) {
        if (size < KB) {
            // Negative sizes are shown as "0 B".
            return String.format(Locale.US, "%d B", Math.max(size, 0));
        } else if (size < MB) {
            return String.format(Locale.US, "%.2f KB", size / (double) KB);
        } else if (size < GB) {
            return String.format(Locale.US, "%.2f MB", size / (double) MB);
        } else {
            return String.format(Locale.US, "%.2f GB", size / (double) GB);
        }
    }
}
