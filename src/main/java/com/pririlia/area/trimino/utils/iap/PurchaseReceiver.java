/*
 * Turns each broadcast it is registered for into a call on the listener fixed at construction.
 * Apart from logging the intent, nothing from it reaches the listener, so the listener must query
 * again to learn what changed.
 */
package com.pririlia.area.trimino.utils.iap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Part of the In-App Billing helper classes.
 * <p>
 * Receives the purchases-updated broadcasts and tells its {@link BroadcastListener} of each one.
 */
public class PurchaseReceiver extends BroadcastReceiver {

    /**
     * Told of every broadcast the receiver gets.
     */
    public interface BroadcastListener {
        void onBroadcastReceived();
    }

    private final BroadcastListener listener;

    public PurchaseReceiver(BroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("ASG.Log", "IAP broadcast received: " + intent);
        // A null listener is allowed, and the broadcast is then only logged.
        if (listener != null) {
            listener.onBroadcastReceived();
        }
    }
}
