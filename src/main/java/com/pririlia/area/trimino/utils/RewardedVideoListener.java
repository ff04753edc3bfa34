/*
 * Passes rewarded-video ad events on to the activity that created the listener. Reward,
 * load-success and load-failure events go to ActivityGame or ActivityPurchase, using the method
 * each of those classes offers. Rewards are also counted in analytics under an event name that
 * depends on the activity type. Every other event, and any activity of another type, only produces
 * a log line.
 */
package com.pririlia.area.trimino.utils;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import com.pririlia.area.trimino.ActivityGame;
import com.pririlia.area.trimino.ActivityPurchase;

import java.lang.ref.WeakReference;

public class RewardedVideoListener implements RewardedVideoAdListener {

    /**
     * Held weakly so that holding this listener does not keep a closed activity reachable; each
     * forwarding handler checks get() for null first.
     */
    private final WeakReference<AppCompatActivity> activityRef;

    public RewardedVideoListener(AppCompatActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.v("ASG.Log", "onRewardedVideoAdClosed");
    }

    @Override
    public void onRewarded(RewardItem reward) {
        Log.v("ASG.Log", "onRewarded");
        // If the reference has been cleared the activity is gone, and the reward is neither
        // granted nor counted.
        if (activityRef != null && activityRef.get() != null) {
            if (activityRef.get() instanceof ActivityGame) {
                Log.v("ASG.Log", "onRewarded for " + activityRef.get().getLocalClassName());
                // Rewards from ActivityGame and from ActivityPurchase are counted under different
                // event names, so analytics can tell the two apart.
                AnalyticsLogger.logCounterEvent(activityRef.get(), "ASG_RewVideo_Hint_Rewarded");
                ((ActivityGame) activityRef.get()).onRewardGranted();
            } else if (activityRef.get() instanceof ActivityPurchase) {
                Log.v("ASG.Log", "onRewarded for " + activityRef.get().getLocalClassName());
                AnalyticsLogger.logCounterEvent(activityRef.get(), "ASG_RewVideo_GM_Rewarded");
                ((ActivityPurchase) activityRef.get()).onRewarded();
            }
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.v("ASG.Log", "onRewardedVideoAdFailedToLoad");
        if (activityRef != null && activityRef.get() != null) {
            if (activityRef.get() instanceof ActivityGame) {
                // The SDK error code is passed on unchanged for the activity to handle.
                Log.v("ASG.Log", "onRewardedVideoAdFailedToLoad for " + activityRef.get().getLocalClassName());
                ((ActivityGame) activityRef.get()).onRewardedAdFailedToLoad(errorCode);
            } else if (activityRef.get() instanceof ActivityPurchase) {
                Log.v("ASG.Log", "onRewardedVideoAdFailedToLoad for " + activityRef.get().getLocalClassName());
                ((ActivityPurchase) activityRef.get()).onRewardedVideoAdFailedToLoad(errorCode);
            }
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.v("ASG.Log", "onRewardedVideoCompleted");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.v("ASG.Log", "onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.v("ASG.Log", "onRewardedVideoAdLoaded");
        // Same type dispatch as onRewarded; with no live activity, a loaded ad is only logged.
        if (activityRef != null && activityRef.get() != null) {
            if (activityRef.get() instanceof ActivityGame) {
                Log.v("ASG.Log", "onRewardedVideoAdLoaded for " + activityRef.get().getLocalClassName());
                ((ActivityGame) activityRef.get()).onRewardedVideoLoaded();
            } else if (activityRef.get() instanceof ActivityPurchase) {
                Log.v("ASG.Log", "onRewardedVideoAdLoaded for " + activityRef.get().getLocalClassName());
                ((ActivityPurchase) activityRef.get()).onRewardedVideoAdLoaded();
            }
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.v("ASG.Log", "onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.v("ASG.Log", "onRewardedVideoAdOpened");
    }
}
