// Stand-in for the Mobile Ads interstitial ad: a request loads at once, and showing it reports it
// closed straight away.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class h {

    private static final String TAG = "InterstitialAd";

    private b_2 adListener;
    private String adUnitId;
    private boolean loaded;

    public h(Context context) {
    }

    /** Sets the listener. */
    public void a(b_2 adListener) {
        this.adListener = adListener;
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Loads an ad: it is loaded at once. */
    public void a(d_2 request) {
        loaded = true;
        Log.v(TAG, "Interstitial " + adUnitId + " loaded for " + request);
        if (adListener != null) {
            adListener.d();
        }
    }

    /** Whether an ad is loaded. */
    public boolean b() {
        return loaded;
    }

    /** Shows the loaded ad, which closes at once; the ad is then used up. */
    public void c() {
        if (!loaded) {
            Log.v(TAG, "Interstitial " + adUnitId + " not loaded; nothing shown");
            return;
        }
        loaded = false;
        Log.v(TAG, "Interstitial " + adUnitId + " shown and closed");
        if (adListener != null) {
            adListener.a();
        }
    }
}
