/*
 * Wraps the SDK's rewarded-video ad object for one activity. It tracks how many load requests have
 * been made since the last show attempt and when the latest request started. requestAd stamps the
 * time and hands the load to AdManager, passing this manager. showIfLoaded clears the count and
 * shows the ad only if it is ready.
 */
package com.pririlia.area.trimino.utils;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardedVideoManager {

    private RewardedVideoAd rewardedVideoAd;
    /**
     * Counts requestAd calls; only resetLoadCount and showIfLoaded set it back to zero.
     */
    private int loadCount;
    private long loadStartTime;

    public RewardedVideoManager(AppCompatActivity activity) {
        this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        this.loadCount = 0;
        this.loadStartTime = 0;
    }

    private void incrementLoadCount() {
        loadCount++;
    }

    public void setListener(RewardedVideoAdListener rewardedVideoAdListener) {
        rewardedVideoAd.setRewardedVideoAdListener(rewardedVideoAdListener);
    }

    public void requestAd(AppCompatActivity activity) {
        loadStartTime = System.currentTimeMillis();
        AdManager.loadRewardedVideoAd(this, activity);
        incrementLoadCount();
    }

    public void resetLoadCount() {
        loadCount = 0;
    }

    public int getLoadCount() {
        return loadCount;
    }

    public void logLoadTime(AppCompatActivity activity) {
        // Whole seconds since the latest requestAd, truncated and capped at 20: 3900 ms gives 3,
        // and 34500 ms gives 20.
        int timeInSec = (int) ((System.currentTimeMillis() - loadStartTime) / 1000);
        if (timeInSec > 20) {
            timeInSec = 20;
        }
        AnalyticsLogger.logSelectContent(activity, "Video_load_time_sec", String.valueOf(timeInSec));
    }

    public void pause(AppCompatActivity activity) {
        rewardedVideoAd.pause(activity);
    }

    public void destroy(AppCompatActivity activity) {
        rewardedVideoAd.destroy(activity);
    }

    public void loadAdWithRequest(String adUnitId, AdRequest adRequest) {
        rewardedVideoAd.loadAd(adUnitId, adRequest);
    }

    public void showIfLoaded() {
        // The count is reset even when no ad is loaded and nothing is shown.
        resetLoadCount();
        if (rewardedVideoAd.isLoaded()) {
            Log.v("ASG.Log", "onClick(): myRewardedVideoAd.isLoaded()");
            rewardedVideoAd.show();
        }
    }
}
