// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served by any
// package registry this build uses. It never contacts an ad server and never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. In this stand-in no ad ever loads: isLoaded() is always false, so callers that
 * check it never call show(), and show() does nothing if called anyway.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /**
     * The unit id names an ad slot on the ad server; there is none here, so it is not kept.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * No ad loads, opens or closes here, so the listener would never be called and is not kept.
     */
    public void setAdListener(AdListener listener) {
    }

    /**
     * Takes the request; there is no ad server, so nothing loads.
     */
    public void loadAd(AdRequest request) {
    }

    /**
     * Always false in this stub; in the Google Mobile Ads SDK it becomes true once loadAd
     * succeeds.
     */
    public boolean isLoaded() {
        return false;
    }

    /**
     * Shows nothing: no ad is ever loaded.
     */
    public void show() {
    }
}
