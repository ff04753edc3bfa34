/*
 * Controls whether ads appear and loads them through AdMob. areAdsEnabled gates the banner and
 * interstitial paths on the unlock preferences. When ads run, a banner either loads from the
 * network or is replaced by a fallback button sized like a banner; when they don't, both views
 * collapse to zero height. Each ad request carries an extras bundle asking for non-personalized
 * ads when the consent manager requires it. A counter in preferences, starting at 1, decides when
 * an interstitial may show.
 */
package com.pririlia.area.trimino.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pririlia.area.trimino.premium.release.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AdManager {

    /**
     * Acts only when ads are enabled; otherwise the button is left as it was, so hiding it is up
     * to hideAdBanners.
     */
    public static void showMyAdBanner(Button button) {
        if (areAdsEnabled(button.getContext())) {
            button.setEnabled(true);
            button.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = button.getLayoutParams();
            params.height = (int) button.getContext().getResources().getDimension(R.dimen.ads_smart_banner_height_based_on_screen_height);
            button.setLayoutParams(params);
        }
    }

    /**
     * Picks one of three layouts. Ads disabled collapses both views. No network shows the fallback
     * button instead of the banner. A network connection hides the button and loads the banner.
     */
    public static void initAdsBanners(AdView adView, Button button) {
        if (!areAdsEnabled(adView.getContext())) {
            hideAdBanners(adView, button);
        } else {
            // If there is no Network, the ad banner is not added
            if (!AppUtils.isNetworkAvailable(button.getContext())) {
                showMyAdBanner(button);
                Log.v("ASG.Log", "Network connection KO in initAdsBanners. Thus showMyAdBanner().");
            } else {
                // If there is a Network, we hide the button and we show the ad banner
                hideButton(button);
                Bundle extras = new Bundle();
                if (GdprConsentManager.shouldUseNonPersonalizedAds(button.getContext())) {
                    Log.v("ASG.Log", "GDPR: Set the NPA extra");
                    extras.putString("npa", "1");
                }
                MobileAds.initialize(adView.getContext(), adView.getContext().getString(R.string.admob_app_id));

                AdRequest.Builder adBuilder = new AdRequest.Builder();
                adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                AdRequest adRequest = adBuilder.build();

                // Start loading the ad in the background
                adView.loadAd(adRequest);
                Log.v("ASG.Log", "!!! RELEASE (=PRODUCTION) !!!  Ad banner requested");
            }
        }
    }

    /**
     * Reads the stored counter, adds one, writes it back and returns the new value. With a null
     * context the read yields 1 and the write is skipped, so the result is 2 and nothing is
     * stored.
     */
    public static int incrementInterstitialAdCounter(Context context) {
        int counter = getInterstitialAdCounter(context);
        counter += 1;
        setInterstitialAdCounter(context, counter);
        return counter;
    }

    /**
     * True when the stored counter is a multiple of 8. A fresh install starts at 1, so after seven
     * increments the counter reaches 8 and this returns true, then again at 16.
     */
    public static boolean shouldShowInterstitialAd(Context context) {
        int counter = getInterstitialAdCounter(context);
        return (counter % 8 == 0);
    }

    /**
     * Disables and hides both views and sets their height to 0, so neither keeps any layout space.
     */
    public static void hideAdBanners(AdView myAdView, Button button) {
        myAdView.setEnabled(false);
        myAdView.setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams params = myAdView.getLayoutParams();
        params.height = 0;
        myAdView.setLayoutParams(params);

        button.setEnabled(false);
        button.setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams params2 = button.getLayoutParams();
        params2.height = 0;
        button.setLayoutParams(params2);
    }

    /**
     * Unlike hideAdBanners, this keeps the button's height, so the invisible button still takes up
     * its space in the layout.
     */
    private static void hideButton(Button button) {
        button.setEnabled(false);
        button.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies the same two checks as requestInterstitialAd. Calling this first under those
     * conditions gives the ad its unit id before it is loaded.
     */
    public static void setInterstitialAdUnitId(InterstitialAd interstitialAd, Context context) {
        if (areAdsEnabled(context)) {
            if (AppUtils.isNetworkAvailable(context)) {
                interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
            }
        }
    }

    /**
     * Same guards as setInterstitialAdUnitId; the request carries the npa extra when consent is needed.
     */
    public static void requestInterstitialAd(InterstitialAd interstitialAd, Context context) {
        if (areAdsEnabled(context)) {
            if (AppUtils.isNetworkAvailable(context)) {
                Bundle extras = new Bundle();
                if (GdprConsentManager.shouldUseNonPersonalizedAds(context)) {
                    Log.v("ASG.Log", "GDPR: Set the NPA extra");
                    extras.putString("npa", "1");
                }

                AdRequest.Builder adBuilder = new AdRequest.Builder();
                adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                AdRequest adRequest = adBuilder.build();

                interstitialAd.loadAd(adRequest);
                Log.v("ASG.Log", "!!! RELEASE (=PRODUCTION) !!!  Interstitial Ad requested");
            }
        }
    }

    /**
     * Ads are off in no-ads-and-offline mode, or when the app is or was the premium flavor; every
     * other case enables them.
     */
    public static boolean areAdsEnabled(Context context) {
        if (UnlockPreferences.isNoAdsAndOfflineMode(context)) {
            return false;
        } else if (UnlockPreferences.isOrWasPremiumFlavor(context)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks only the network, not areAdsEnabled, so rewarded videos load even when banners and
     * interstitials are turned off.
     */
    public static void loadRewardedVideoAd(RewardedVideoManager rewardedVideoManager, Context context) {
        if (AppUtils.isNetworkAvailable(context)) {
            Bundle extras = new Bundle();
            if (GdprConsentManager.shouldUseNonPersonalizedAds(context)) {
                Log.v("ASG.Log", "GDPR: Set the NPA extra");
                extras.putString("npa", "1");
            }

            AdRequest.Builder adBuilder = new AdRequest.Builder();
            adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            AdRequest adRequest = adBuilder.build();

            rewardedVideoManager.loadAdWithRequest(context.getString(R.string.rewarded_video_ad_unit_id), adRequest);
            Log.v("ASG.Log", "!!! RELEASE (=PRODUCTION) !!!  Rewarded video Ad requested");
        }
    }

    /**
     * Defaults to 1 both when the key was never written and when the context is null.
     */
    public static int getInterstitialAdCounter(Context context) {
        if (context != null) {
            SharedPreferences sp = AppUtils.getPreferences(context);
            return sp.getInt("com.pririlia.area.trimino.EXTRA_PREFERENCE_INTERSTITIAL_AD_COUNTER", 1);
        } else {
            return 1;
        }
    }

    /**
     * A null context makes this a no-op; apply() updates the in-memory preferences at once and
     * writes to disk in the background.
     */
    private static void setInterstitialAdCounter(Context context, int counter) {
        if (context != null) {
            SharedPreferences sp = AppUtils.getPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("com.pririlia.area.trimino.EXTRA_PREFERENCE_INTERSTITIAL_AD_COUNTER", counter);
            editor.apply();
        }
    }
}
