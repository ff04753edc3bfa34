package com.pririlia.area.trimino.utils.iap;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.gamemenu.IapInitializer;

import java.lang.ref.WeakReference;

/**
 * Implements a {@link PurchaseReceiver.BroadcastListener} that queries the inventory
 * for an {@link AppCompatActivity} when a broadcast notification is received.
 */
public class BroadcastInventoryListener implements PurchaseReceiver.BroadcastListener {

    /**
     * A weak reference keeps this listener from holding the activity alive after it is finished.
     */
    private final WeakReference<AppCompatActivity> activityRef;

    public BroadcastInventoryListener(final AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onBroadcastReceived() {
        Log.v("ASG.Log", "IAP: Received broadcast notification. Querying inventory");
        // If the activity has been collected, the broadcast is ignored and no query runs.
        if (activityRef != null && activityRef.get() != null)
            IapInitializer.queryProductDetails(activityRef.get());
    }
}
