// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served by any
// package registry this build uses. It never contacts an ad server and never loads an ad.
package com.google.android.gms.ads;

/**
 * One request for an ad, made with AdRequest.Builder. It carries no targeting.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
