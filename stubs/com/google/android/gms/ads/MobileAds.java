// Stand-in for the Mobile Ads entry point: initialisation completes at once and hands out the
// rewarded video ad; nothing goes over the network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private static final String TAG = "MobileAds";

    private MobileAds() {
    }

    /** Initialises and tells the listener at once. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.v(TAG, "Initialized");
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus());
        }
    }

    /** Initialises with the application id. */
    public static void initialize(Context context, String appId) {
        Log.v(TAG, "Initialized with app id " + appId);
    }

    /** Returns a rewarded video ad. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A fresh ad on each call, unlike the single shared instance of Mobile Ads.
        return new RewardedVideoAd();
    }
}
