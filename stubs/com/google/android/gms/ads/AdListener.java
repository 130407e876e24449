// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served by any
// package registry this build uses. It never contacts an ad server and never loads an ad.
package com.google.android.gms.ads;

/**
 * Callbacks of an ad. Each does nothing unless a subclass overrides it.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
