// Stand-in for the Mobile Ads rewarded video listener.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    /** The video ad was closed. */
    void onRewardedVideoAdClosed();

    /** The user earned the reward. */
    void onRewarded(RewardItem reward);

    /** The video ad failed to load. */
    void onRewardedVideoAdFailedToLoad(int errorCode);

    /** The video finished playing. */
    void onRewardedVideoCompleted();

    /** The video started playing. */
    void onRewardedVideoStarted();

    /** The video ad loaded. */
    void onRewardedVideoAdLoaded();

    /** The video ad left the application. */
    void onRewardedVideoAdLeftApplication();

    /** The video ad opened. */
    void onRewardedVideoAdOpened();
}
