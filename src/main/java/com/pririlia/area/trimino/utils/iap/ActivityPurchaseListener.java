/*
 * Handles the outcome of an in-app purchase flow. Failures are counted in analytics and shown to
 * the user unless the response code is 0, 1 or -1005. A successful purchase is accepted only when
 * its developer payload matches a fixed string; the purchased SKU's unlock flag is then saved in
 * preferences and the matching menu button is refreshed. The activity and its application context
 * are held weakly, so each use first checks that the referent still exists and otherwise skips
 * that step.
 */
package com.pririlia.area.trimino.utils.iap;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.gamemenu.PurchaseController;
import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.AnalyticsLogger;
import com.pririlia.area.trimino.utils.UnlockPreferences;

import java.lang.ref.WeakReference;

/**
 * Implements a {@link IAPHelper.PurchaseFinishedListener}
 * so that it can be intimated when the Google Play wrapper finishes processing the purchase.
 */
public class ActivityPurchaseListener implements IAPHelper.PurchaseFinishedListener {

    /**
     * Weak references keep a pending purchase callback from holding the activity alive, and either
     * may be cleared by the time the callback arrives.
     */
    private final WeakReference<AppCompatActivity> activityRef;
    private final WeakReference<Context> contextRef;

    public ActivityPurchaseListener(final AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);
        // The application context is kept apart, so preference writes and analytics do not depend
        // on the activity reference.
        contextRef = new WeakReference<>(activity.getApplicationContext());
    }

    /*
     * @see com.pririlia.area.trimino.utils.iap.IAPHelper.PurchaseFinishedListener#onPurchaseFinished(BillingResult, Purchase)
     */
    @Override
    public void onPurchaseFinished(BillingResult result, final Purchase purchase) {
        Log.v("ASG.Log", "IAP Purchase finished: " + result + ", purchase: " + purchase);

        if (result.isFailure()) {
            // Codes 0, 1 and -1005 return with no message or event. For example, code 2 shows the
            // no-internet message and refreshes the buttons, while code 5 shows the generic retry
            // message.
            if (result.getResponse() != 0
                    && result.getResponse() != 1
                    && result.getResponse() != -1005
            ) {
                if (contextRef != null && contextRef.get() != null)
                    AnalyticsLogger.logCounterEvent(contextRef.get(), "ASG_IAP_Purchase_Failure2");
                // This unbraced if governs the whole if/else below; without a live activity
                // nothing is shown, though the analytics event above was still logged.
                if (activityRef != null && activityRef.get() != null)
                    if (result.getResponse() == 2) {
                        IapMessages.showMessage(activityRef.get(), R.string.fwk_internet_not_available);
                        PurchaseController.refreshButtons(activityRef.get(), false);
                    } else {
                        IapMessages.showMessage(activityRef.get(), R.string.fwk_purchase_failed_please_try_again_later);
                    }
            }
            // Every failure returns here, so purchase is never read on the failure path.
            return;
        }
        // A payload other than the expected string discards the purchase without touching
        // preferences or buttons.
        if (!verifyDeveloperPayload(purchase)) {
            Log.v("ASG.Log", "IAP: Error purchasing. verifyDeveloperPayload failed.");
            if (contextRef != null && contextRef.get() != null)
                AnalyticsLogger.logCounterEvent(contextRef.get(), "ASG_IAP_Dev_Payload_Failure");
            return;
        }

        Log.v("ASG.Log", "IAP Purchase successful.");


        // The two SKU checks are independent ifs; an unrecognized SKU passes neither and changes
        // nothing.
        if (purchase.getSku().equals("sku_no_ads_and_offline_mode")) {
            Log.v("ASG.Log", "IAP Purchase is NoAdsAndOfflineMode upgrade");
            if (contextRef != null && contextRef.get() != null) {
                Log.v("ASG.Log", "IAP Now setNoAdsAndOfflineModeStateOnServer to true");
                UnlockPreferences.setNoAdsAndOfflineMode(contextRef.get(), true);
            }

            if (activityRef != null && activityRef.get() != null)
                PurchaseController.updatePremiumButton(activityRef.get(), false);

        }


        if (purchase.getSku().equals("sku_all_game_modes_unlocked")) {
            Log.v("ASG.Log", "IAP Purchase is unlocking all game modes");
            if (contextRef != null && contextRef.get() != null) {
                Log.v("ASG.Log", "IAP Now setAllGameModesAndGridSizesUnlockedOnServer to true");
                UnlockPreferences.setAllGameModesUnlocked(contextRef.get(), true);
            }

            if (activityRef != null && activityRef.get() != null)
                PurchaseController.updateAllGameModesButton(activityRef.get(), false);

        }

    }

    /**
     * Verifies the developer payload of a purchase.
     *
     * @param p The {@link Purchase}.
     * @return boolean specifying whether the verification was successful (true) or failed (false)
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        Log.v("ASG.Log", "IAP developerPayload = " + payload);

        // Calling equals on the literal makes a null payload return false instead of throwing.
        return "developerPayloadST".equals(payload);
    }
}
