package com.elmeza.max.cleaner.max.util;

import android.content.Context;

import com.elneren.lib.applock.helper.DensityUtil;

/**
 * Converts density-independent pixels to pixels.
 */
public class DensityUtils {

    /**
     * dp times the screen density, rounded to the nearest pixel (the app lock's DensityUtil).
     */
    public static int dip2px(Context context, float dp) {
        // Example: 24 dp on a screen of density 3.0 gives 72 px.
        return DensityUtil.dip2px(context, dp);
    }
}
