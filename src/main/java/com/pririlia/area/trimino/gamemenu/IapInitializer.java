/*
 * Holds the two static billing entry points for the home activity. startSetup starts helper setup
 * with an IapSetupListener, and on success that listener calls queryProductDetails.
 * queryProductDetails asks for the inventory of two SKUs and sends the result to
 * InventoryQueryListener. Both methods cast the activity to ActivityHome and pass it to the
 * listeners wrapped in a raw WeakReference.
 */
package com.pririlia.area.trimino.gamemenu;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.ActivityHome;
import com.pririlia.area.trimino.utils.AnalyticsLogger;
import com.pririlia.area.trimino.utils.iap.IAPHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class IapInitializer {

    /**
     * Query the inventory to retrieve the items which are already purchased.
     *
     * @param activity The calling activity.
     */
    public static void queryProductDetails(AppCompatActivity activity) {
        // Weak so that the async callbacks can find out whether the activity has been collected
        // before they use it.
        WeakReference reference = new WeakReference(activity);

        InventoryQueryListener inventoryQueryListener = new InventoryQueryListener(reference);

        // These SKU strings must match the ones InventoryQueryListener looks up, or the unlock
        // flags will always be set to false.
        List<String> moreSkus = new ArrayList<>();
        moreSkus.add("sku_no_ads_and_offline_mode");
        moreSkus.add("sku_all_game_modes_unlocked");
        try {
            ((ActivityHome) activity).getIapHelper().queryInventoryAsync(true, moreSkus, inventoryQueryListener);
        } catch (IAPHelper.IAPAsyncInProgressException e) {
            // When another async billing operation is in progress the query is not retried; the
            // failure is only logged and counted.
            Log.v("ASG.Log", "IAP: Cannot retrieve the items to sell: " + e);
            AnalyticsLogger.logCounterEvent((Context) reference.get(), "ASG_IAP_QueryInv_Failure2");
        }
    }

    public static void startSetup(AppCompatActivity activity) {
        WeakReference reference = new WeakReference(activity);
        ((ActivityHome) activity).getIapHelper().startSetup(new IapSetupListener(reference));
    }

}
