/*
 * Handles the result of billing setup for the purchase screen. On failure, if the activity is
 * still alive, it counts an analytics event and calls PurchaseController.handleQueryFailure. On
 * success it starts the inventory query through PurchaseController. Unlike the home-screen setup,
 * it registers no broadcast receiver.
 */
package com.pririlia.area.trimino.gamemenu;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.ActivityPurchase;
import com.pririlia.area.trimino.utils.AnalyticsLogger;
import com.pririlia.area.trimino.utils.iap.BillingResult;
import com.pririlia.area.trimino.utils.iap.IAPHelper;

import java.lang.ref.WeakReference;

/**
 * Listener for In App Purchase setup.
 */
final class PurchaseSetupListener implements IAPHelper.SetupFinishedListener {

    /**
     * The referent is cast to ActivityPurchase and AppCompatActivity, so it must point to an
     * ActivityPurchase.
     */
    final WeakReference activity;

    PurchaseSetupListener(WeakReference activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        if (!result.isSuccess()) {
            // Oh no, there was a problem.
            Log.v("ASG.Log", "IAP: Problem setting up In-app Billing: " + result);
            if (activity.get() != null) {
                AnalyticsLogger.logCounterEvent((Context) activity.get(), "ASG_IAP_Setup_Failure2");
                PurchaseController.handleQueryFailure((AppCompatActivity) activity.get());
            }
        } else {
            // Returns without querying if the activity or its helper is gone. The screen then gets
            // neither prices nor failure handling.
            if (activity.get() == null || ((ActivityPurchase) activity.get()).getIapHelper() == null) {
                return;
            }
            // IAB is fully set up!
            Log.v("ASG.Log", "IAP is fully set up");
            PurchaseController.queryInventory((AppCompatActivity) activity.get());
        }
    }
}
