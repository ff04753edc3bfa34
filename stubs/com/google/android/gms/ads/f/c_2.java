// Stand-in for the Mobile Ads rewarded video ad: a request loads at once (reported on the main
// thread, as the service does), and showing it plays through at once: opened, started, rewarded,
// completed, closed.
package com.google.android.gms.ads.f;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class c_2 {

    private static final String TAG = "RewardedVideoAd";

    private d_2 listener;
    private boolean loaded;

    /** Sets the listener. */
    public void a(d_2 listener) {
        this.listener = listener;
    }

    /** Destroys the ad (nothing to release here). */
    public void a(Context context) {
    }

    /** Pauses the ad (nothing to pause here). */
    public void b(Context context) {
    }

    /** Loads an ad: it is loaded at once. */
    public void a(String adUnitId, com.google.android.gms.ads.d_2 request) {
        loaded = true;
        Log.v(TAG, "Rewarded video " + adUnitId + " loaded for " + request);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::W);
        }
    }

    /** Whether an ad is loaded. */
    public boolean N() {
        return loaded;
    }

    /** Shows the loaded ad; it plays through and is then used up. */
    public void B() {
        if (!loaded) {
            Log.v(TAG, "Rewarded video not loaded; nothing shown");
            return;
        }
        loaded = false;
        Log.v(TAG, "Rewarded video shown");
        if (listener != null) {
            listener.T();
            listener.q();
            listener.a(new b_2());
            listener.r();
            listener.S();
        }
    }
}
