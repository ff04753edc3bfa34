// Stand-in for the Mobile Ads rewarded video ad: a request loads at once (reported on the main
// thread, as the service does), and showing it plays through at once: opened, started, rewarded,
// completed, closed.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private static final String TAG = "RewardedVideoAd";

    private RewardedVideoAdListener listener;
    private boolean loaded;

    /** Sets the listener. */
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Destroys the ad (nothing to release here). */
    public void destroy(Context context) {
    }

    /** Pauses the ad (nothing to pause here). */
    public void pause(Context context) {
    }

    /** Loads an ad: it is loaded at once. */
    public void loadAd(String adUnitId, AdRequest request) {
        loaded = true;
        Log.v(TAG, "Rewarded video " + adUnitId + " loaded for " + request);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onRewardedVideoAdLoaded);
        }
    }

    /** Whether an ad is loaded. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad; it plays through and is then used up. */
    public void show() {
        if (!loaded) {
            Log.v(TAG, "Rewarded video not loaded; nothing shown");
            return;
        }
        loaded = false;
        Log.v(TAG, "Rewarded video shown");
        if (listener != null) {
            // All five events arrive in order before show returns and the reward is always given;
            // in Mobile Ads they follow playback.
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewarded(new RewardItem());
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoAdClosed();
        }
    }
}
