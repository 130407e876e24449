package com.elmeza.max.cleaner.max.util;

import android.content.Context;

/**
 * Start-up hook for authorization, called once from MyApplication.onCreate. No code in the app
 * reads any authorization state (the cloud-scan request goes out with an empty header map), so
 * there is nothing to fetch or keep.
 */
public class Authorize {

    /**
     * Does nothing, so calling it any number of times has no effect.
     */
    public static void init(Context context) {
        // Nothing to set up: see the class comment.
    }
}
