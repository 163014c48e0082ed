/*
 * Stand-in for the ad SDK's interstitial that AdBaseActivity calls. A request is taken and never
 * filled, so no ad is ever loaded or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd() {
    }

    public boolean isLoaded() {
        // Always false in this stub, unlike the Google Mobile Ads class, whose isLoaded gives true
        // once a requested ad has loaded.
        return false;
    }

    public void show() {
    }
}
