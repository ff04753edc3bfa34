/*
 * Handles the result of billing setup for the home activity. On failure it logs and counts an
 * analytics event. On success it creates a PurchaseReceiver around a BroadcastInventoryListener,
 * stores it on ActivityHome and registers it for purchase-update broadcasts. It then starts the
 * inventory query through IapInitializer. The activity is held weakly, so each step first checks
 * that it still exists.
 */
package com.pririlia.area.trimino.gamemenu;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.ActivityHome;
import com.pririlia.area.trimino.utils.AnalyticsLogger;
import com.pririlia.area.trimino.utils.iap.BillingResult;
import com.pririlia.area.trimino.utils.iap.BroadcastInventoryListener;
import com.pririlia.area.trimino.utils.iap.IAPHelper;
import com.pririlia.area.trimino.utils.iap.PurchaseReceiver;

import java.lang.ref.WeakReference;

/**
 * Listener for In App Purchase setup.
 */
final class IapSetupListener implements IAPHelper.SetupFinishedListener {

    /**
     * A raw reference whose referent is cast to Context, AppCompatActivity and ActivityHome, so it
     * must point to an ActivityHome.
     */
    final WeakReference activity;

    IapSetupListener(WeakReference activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        if (!result.isSuccess()) {
            // Oh no, there was a problem.
            Log.v("ASG.Log", "IAP: Problem setting up In-app Billing: " + result);
            // The callback can arrive after the activity has been collected, so the analytics
            // event is counted only while it still exists.
            if (activity.get() != null) {
                AnalyticsLogger.logCounterEvent((Context) activity.get(), "ASG_IAP_Setup_Failure1");
            }
        } else {
            // Returns silently if the activity or its helper is gone, so no receiver is registered
            // and no inventory query starts.
            if (activity.get() == null || ((ActivityHome) activity.get()).getIapHelper() == null) {
                return;
            }
            PurchaseReceiver purchaseReceiver = new PurchaseReceiver(new BroadcastInventoryListener((AppCompatActivity) activity.get()));
            ((ActivityHome) activity.get()).setPurchaseReceiver(purchaseReceiver);
            // The receiver reacts only to broadcasts with this action.
            IntentFilter billingIntentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            ((AppCompatActivity) activity.get()).registerReceiver(purchaseReceiver, billingIntentFilter);
            Log.v("ASG.Log", "IAP: broadcastReceiver registered.");

            // IAB is fully set up!
            Log.v("ASG.Log", "IAP is fully set up");

            // The inventory query starts only on this success path and only after the receiver has
            // been registered.
            IapInitializer.queryProductDetails((AppCompatActivity) activity.get());
        }
    }
}
