/*
 * Syncs two unlock flags in UnlockPreferences with the purchases returned by the home-screen
 * inventory query. Each flag is set to true only when a purchase exists for its SKU with state 0;
 * otherwise it is written as false, so a flag stored earlier is revoked when no such purchase is
 * found. Nothing is written when the activity is gone, the query failed or the inventory is null.
 */
package com.pririlia.area.trimino.gamemenu;

import android.content.Context;
import android.util.Log;

import com.pririlia.area.trimino.utils.AnalyticsLogger;
import com.pririlia.area.trimino.utils.UnlockPreferences;
import com.pririlia.area.trimino.utils.iap.BillingResult;
import com.pririlia.area.trimino.utils.iap.IAPHelper;
import com.pririlia.area.trimino.utils.iap.Inventory;

import java.lang.ref.WeakReference;

/**
 * Called when the items the user owns have been retrieved.
 */
final class InventoryQueryListener implements IAPHelper.InventoryFinishedListener {

    /**
     * Weak so that a late callback does not keep the activity alive; it is checked first in the
     * callback.
     */
    final WeakReference activity;

    InventoryQueryListener(WeakReference activity) {
        this.activity = activity;
    }

    @Override
    public void onInventoryQueried(BillingResult result, Inventory inventory) {
        if (activity.get() == null) {
            return;
        }

        // On failure the stored flags are left as they were, so an earlier unlock survives a
        // failed query.
        if (result.isFailure()) {
            Log.v("ASG.Log", "IAP: Cannot retrieve the items already owned: result.isFailure()");
            AnalyticsLogger.logCounterEvent((Context) activity.get(), "ASG_IAP_QueryInv_Failure1");
            return;
        }

        // Manage the list of products already purchased
        if (inventory != null) {
            // Only a purchase whose state is 0 counts. A purchase with any other state, or no
            // purchase at all, writes false.
            if (inventory.getPurchase("sku_no_ads_and_offline_mode") != null && inventory.getPurchase("sku_no_ads_and_offline_mode").getPurchaseState() == 0) {
                UnlockPreferences.setNoAdsAndOfflineMode((Context) activity.get(), true);
            } else {
                UnlockPreferences.setNoAdsAndOfflineMode((Context) activity.get(), false);
            }

            // The second SKU is checked on its own, so each of the four true/false combinations
            // can be stored.
            if (inventory.getPurchase("sku_all_game_modes_unlocked") != null && inventory.getPurchase("sku_all_game_modes_unlocked").getPurchaseState() == 0) {
                UnlockPreferences.setAllGameModesUnlocked((Context) activity.get(), true);
            } else {
                UnlockPreferences.setAllGameModesUnlocked((Context) activity.get(), false);
            }
        }
    }
}
