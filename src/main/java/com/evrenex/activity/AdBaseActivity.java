/*
 * Gives each screen an interstitial ad: loadAd makes one for the activity and starts loading it.
 * maybeShowInterstitial shows it only once loadAd has run and the ad reports loaded, and does
 * nothing before that.
 */
package com.evrenex.activity;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Base of the app's screens: each requests an interstitial ad from the ad SDK and may show it
 * once it has loaded.
 */
public abstract class AdBaseActivity extends Activity {

    private InterstitialAd interstitialAd;

    protected abstract Activity getHostActivity();

    protected void loadAd(Activity activity) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.loadAd();
    }

    protected void maybeShowInterstitial(Activity activity) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
