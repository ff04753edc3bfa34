/*
 * Robolectric tests of the ad rules, run through ActivityGame and AdManager. The Robolectric log
 * for the "AdView" and "InterstitialAd" tags is the evidence that a banner was requested, or an
 * interstitial loaded or shown. Each game start first writes the interstitial counter into
 * preferences and clears the log, so the assertions see only that start. The tests cover the
 * premium case with no ads, the eighth-count interstitial and the counter arithmetic.
 */
package com.pririlia.area.trimino;

import static com.pririlia.area.trimino.GameTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;

import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Preference key of the interstitial counter; P is the shared key prefix from GameTestSupport.
     */
    private static final String COUNTER = P + "EXTRA_PREFERENCE_INTERSTITIAL_AD_COUNTER";

    private static List<ShadowLog.LogItem> logs(String tag) {
        return ShadowLog.getLogsForTag(tag);
    }

    private static ActivityGame startWithCounter(int counter) {
        prefs().edit().putInt(COUNTER, counter).commit();
        // The log is cleared after the counter is written and before the activity starts, so only
        // this start's ad traffic counts.
        ShadowLog.clear();
        return Robolectric.buildActivity(ActivityGame.class, gameIntent(false)).setup().get();
    }

    /** Once home marks the premium flavour, the game shows no banner and loads no interstitial. */
    @Test
    public void premiumFlavourHasNoAds() {
        // Home is started only for its side effect of marking the flavour; the game started next
        // reads that mark.
        Robolectric.buildActivity(ActivityHome.class).setup();
        ActivityGame activity = startWithCounter(8);
        View banner = activity.findViewById(R.id.adView);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // Zero height means the banner frees its space instead of only being hidden.
        assertEquals(0, banner.getLayoutParams().height);
        assertTrue(logs("AdView").isEmpty());
        assertTrue(logs("InterstitialAd").isEmpty());
    }

    /** On fresh preferences the banner is requested with "npa" and the interstitial shows on the 8th count. */
    @Test
    public void adsEnabledRequestBannerAndEighthInterstitial() {
        // With 7 stored, the start moves the counter to 8 and loads no interstitial yet.
        ActivityGame activity = startWithCounter(7);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(1, logs("AdView").size());
        assertTrue(logs("AdView").get(0).msg.contains("npa=1"));
        assertTrue(logs("InterstitialAd").isEmpty());
        assertEquals(8, AdManager.getInterstitialAdCounter(activity));

        // With 8 stored, the start loads an interstitial and leaves the counter at 8. The
        // next-game button then shows the ad, and the counter moves on to 9.
        activity = startWithCounter(8);
        assertEquals(1, logs("InterstitialAd").size());
        assertTrue(logs("InterstitialAd").get(0).msg.contains("npa=1"));
        assertEquals(8, AdManager.getInterstitialAdCounter(activity));
        activity.showGameOver();
        activity.findViewById(R.id.btnNextGameFromResult).performClick();
        assertTrue(logs("InterstitialAd").get(1).msg.contains("shown"));
        assertEquals(9, AdManager.getInterstitialAdCounter(activity));
    }

    /** Rule: the interstitial counter starts at 1 and asks for an ad on multiples of 8 only. */
    @Test
    public void interstitialCounterShowsOnMultiplesOfEight() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(1, AdManager.getInterstitialAdCounter(context));
        // Counts 2 to 17: shouldShowInterstitialAd is true only at 8 and 16.
        for (int count = 2; count <= 17; count++) {
            assertEquals(count, AdManager.incrementInterstitialAdCounter(context));
            assertEquals(count % 8 == 0, AdManager.shouldShowInterstitialAd(context));
        }
        // Checked once more at 17, where 17 % 8 is 1.
        assertFalse(AdManager.shouldShowInterstitialAd(context));
    }
}
