/*
 * Runs the screen where a game mode is unlocked, through in-app billing or a rewarded video.
 * onCreate reads the wished game mode from the launching intent, hides four of the five buttons,
 * and builds the watch-video and purchase controllers, the rewarded video manager and the billing
 * helper. The public callbacks react to rewarded video events: a loaded ad updates the watch-video
 * button, a failed load is re-requested a limited number of times, and a reward unlocks the wished
 * mode. The wished mode survives recreation through the instance-state bundle, and onDestroy
 * releases the ad manager and billing helper.
 */
package com.pririlia.area.trimino;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.gamemenu.PurchaseController;
import com.pririlia.area.trimino.gamemenu.WatchVideoController;
import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.AnalyticsLogger;
import com.pririlia.area.trimino.utils.AppUtils;
import com.pririlia.area.trimino.utils.GdprConsentManager;
import com.pririlia.area.trimino.utils.RewardedVideoListener;
import com.pririlia.area.trimino.utils.RewardedVideoManager;
import com.pririlia.area.trimino.utils.UnlockPreferences;
import com.pririlia.area.trimino.utils.iap.IAPHelper;
import com.pririlia.area.trimino.utils.iap.PurchaseVerifier;

public class ActivityPurchase extends AppCompatActivity {

    /**
     * Created in onCreate, then disposed and set to null in onDestroy; while it is null,
     * onActivityResult returns early.
     */
    private IAPHelper iapHelper;
    /**
     * Read from the intent in onCreate and may be null; on recreation it is replaced by the bundle
     * value, which is saved only when non-empty, so a null or empty mode comes back as null.
     */
    private String wishedGameMode; // Saved at the end of the life cycle
    private RewardedVideoManager rewardedAds;

    /**
     * Set false in onCreate and onActivityResult, and true at the end of each onResume. Example:
     * after onCreate the first onResume skips the network check; after leaving and returning, the
     * next onResume runs it.
     */
    private boolean onResumeOnly = false; // For the onResume to call only after onCreate

    /**
     * Retries while fewer than 4 loads were counted: a count of 3 requests again, and a count of 4
     * logs ASG_RewVideo_FailedToLoad and stops until onResume resets the count.
     */
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.v("ASG.Log", "ActivityPurchase.onRewardedVideoAdFailedToLoad(). errorCode = " + errorCode);
        if (rewardedAds != null) {
            if (rewardedAds.getLoadCount() < 4) {
                rewardedAds.requestAd(this);
            } else {
                AnalyticsLogger.logCounterEvent(this, "ASG_RewVideo_FailedToLoad");
            }
        }
    }

    private void exit() {
        finish();
    }

    // ACTIVITY

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clearing the flag makes the onResume that follows a billing result skip the inventory
        // check.
        onResumeOnly = false;
        Log.v("ASG.Log", "Alex onActivityResult");
        Log.v("ASG.Log", "IAP: onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // With no helper, the result is dropped and is not passed to the superclass either.
        if (iapHelper == null) return;
        if (iapHelper.handleActivityResult(requestCode, resultCode, data, this)) {
            Log.v("ASG.Log", "IAP: onActivityResult handled by IAPHelper.");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_purchase);

        final Intent intent = getIntent();
        wishedGameMode = intent.getStringExtra("EXTRA_WISHED_GAME_MODE_TO_UNLOCK");
        if (wishedGameMode != null) {
            Log.v("ASG.Log", "mWishedGameModeToUnlock = " + wishedGameMode);
        } else {
            Log.v("ASG.Log", "mWishedGameModeToUnlock = null");
        }

        final ImageButton btnBack = findViewById(R.id.btnBack);

        final ImageButton btnHelp = findViewById(R.id.btnHelp);
        final ImageButton btnCart = findViewById(R.id.btnCart);
        final ImageButton btnHighScores = findViewById(R.id.btnHighScores);
        final ImageButton btnShare = findViewById(R.id.btnShare);

        btnHelp.setVisibility(View.INVISIBLE);
        btnCart.setVisibility(View.INVISIBLE);
        btnHighScores.setVisibility(View.INVISIBLE);
        btnShare.setVisibility(View.INVISIBLE);

        btnBack.setOnClickListener(new BackButtonListener());

        // The controller instance is not kept; only its constructor runs here.
        new WatchVideoController(this);
        rewardedAds = new RewardedVideoManager(this);
        rewardedAds.setListener(new RewardedVideoListener(this));

        new PurchaseController(this);

        // Buttons are first refreshed with false before the billing helper exists; the purchase
        // listener is set only after the helper is built.
        PurchaseController.refreshButtons(this, false);
        iapHelper = new IAPHelper(this, PurchaseVerifier.getPublicKeyString());
        PurchaseController.setupPurchaseListener(this);

        onResumeOnly = false;

        // Consent information is updated only when the app is or was the premium flavor.
        if (UnlockPreferences.isOrWasPremiumFlavor(this)) {
            GdprConsentManager gdprConsentManager = new GdprConsentManager();
            gdprConsentManager.requestConsentInfoUpdate(this);
        }
    }

    @Override
    public void onDestroy() {
        Log.v("ASG.Log", "Alex onDestroy");
        if (rewardedAds != null) {
            rewardedAds.destroy(this);
        }
        if (iapHelper != null) {
            iapHelper.dispose();
            iapHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.v("ASG.Log", "ActivityPurchase.onPause()");
        if (rewardedAds != null) {
            rewardedAds.pause(this);
        }
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.v("ASG.Log", "Begin of ActivityPurchase.onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        // Uses the save key, not the intent key; with nothing saved, getString returns null and
        // overwrites the value read from the intent.
        wishedGameMode = savedInstanceState.getString("EXTRA_WISHED_GAME_MODE_TO_SAVE");
        if (wishedGameMode != null) {
            Log.v("ASG.Log", "Restored mWishedGameModeToUnlock in ActivityPurchase = " + wishedGameMode);
        } else {
            Log.v("ASG.Log", "Restored mWishedGameModeToUnlock in ActivityPurchase = null");
        }
    }

    @Override
    public void onResume() {
        Log.v("ASG.Log", "Alex onResume with mOnResumeOnly = " + onResumeOnly);
        super.onResume();
        AppUtils.applyWindowSettings(getWindow());

        // Request a video ad
        if (rewardedAds != null && !UnlockPreferences.isAllGameModesUnlocked(this) && !UnlockPreferences.hasAllGameModePacks(this)) {
            rewardedAds.resetLoadCount();
            rewardedAds.requestAd(this);
        }

        // Set to (true, false) on every resume; onRewardedVideoAdLoaded later sets (false, true).
        WatchVideoController.setWatchVideoButtonState(this, true, false);

        // The first resume, and the one right after onActivityResult, skip this check.
        // Offline, buttons are refreshed with false.
        if (onResumeOnly) {
            if (!AppUtils.isNetworkAvailable(this)) {
                PurchaseController.refreshButtons(this, false);
            } else {
                // Online, the inventory is queried only once the helper is ready; otherwise the
                // purchase listener is set up again.
                if (iapHelper.isReady()) {
                    PurchaseController.queryInventory(this);
                } else {
                    PurchaseController.setupPurchaseListener(this);
                }
            }
        }
        onResumeOnly = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        if (wishedGameMode != null && !wishedGameMode.isEmpty()) {
            savedInstanceState.putString("EXTRA_WISHED_GAME_MODE_TO_SAVE", wishedGameMode);
            Log.v("ASG.Log", "Save mWishedGameModeToUnlock in ActivityPurchase = " + wishedGameMode);
        } else {
            Log.v("ASG.Log", "Save mWishedGameModeToUnlock in ActivityPurchase = null");
        }
        super.onSaveInstanceState(savedInstanceState);
        Log.v("ASG.Log", "End of ActivityPurchase.onSaveInstanceState");
    }

    public IAPHelper getIapHelper() {
        return iapHelper;
    }

    public RewardedVideoManager getRewardedAds() {
        return rewardedAds;
    }

    public void onRewarded() {
        Log.v("ASG.Log", "Alex ActivityPurchase.onRewarded()");
        UnlockPreferences.unlockGameMode(this, wishedGameMode);
    }

    public void onRewardedVideoAdLoaded() {
        Log.v("ASG.Log", "ActivityPurchase.onRewardedVideoAdLoaded()");
        if (rewardedAds != null) {
            rewardedAds.logLoadTime(this);
            AnalyticsLogger.logCounterEvent(this, "ASG_RewVideo_Loaded");
        }
        // Runs even when rewardedAds is null; only the load-time log and the counter event need
        // the manager.
        WatchVideoController.setWatchVideoButtonState(this, false, true);
    }

    private class BackButtonListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            if (v.getId() == R.id.btnBack) {
                exit();
            }
        }
    }
}
