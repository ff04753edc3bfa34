// Stand-in for the Mobile Ads interstitial ad: a request loads at once, and showing it reports it
// closed straight away.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private AdListener adListener;
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** Sets the listener. */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Sets the ad unit id. */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Loads an ad: it is loaded at once. */
    public void loadAd(AdRequest request) {
        // No ad unit id is required and onAdLoaded comes before this returns, whereas Mobile Ads
        // throws when the id is unset.
        loaded = true;
        Log.v(TAG, "Interstitial " + adUnitId + " loaded for " + request);
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    /** Whether an ad is loaded. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad, which closes at once; the ad is then used up. */
    public void show() {
        if (!loaded) {
            Log.v(TAG, "Interstitial " + adUnitId + " not loaded; nothing shown");
            return;
        }
        loaded = false;
        Log.v(TAG, "Interstitial " + adUnitId + " shown and closed");
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
