// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served by any
// package registry this build uses. It never contacts an ad server and never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Ads entry point. Only the call the app makes at start-up.
 */
public class MobileAds {

    private MobileAds() {
    }

    /**
     * Nothing to start: this stand-in has no ad server to reach.
     */
    public static void initialize(Context context) {
    }
}
