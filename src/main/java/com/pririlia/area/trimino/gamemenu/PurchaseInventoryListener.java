/*
 * Handles the inventory result on the purchase screen. On failure it logs, counts an analytics
 * event and passes control to PurchaseController.handleQueryFailure. On success it writes the same
 * two unlock flags as the home-screen listener (true only for a purchase with state 0). Then, for
 * each SKU that has details, it shows the price in that SKU's TextView and calls
 * PurchaseController to enable the matching purchase button. The activity is held weakly, and
 * nothing happens once it is gone; a null inventory on success changes nothing.
 */
package com.pririlia.area.trimino.gamemenu;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.AnalyticsLogger;
import com.pririlia.area.trimino.utils.UnlockPreferences;
import com.pririlia.area.trimino.utils.iap.BillingResult;
import com.pririlia.area.trimino.utils.iap.IAPHelper;
import com.pririlia.area.trimino.utils.iap.Inventory;

import java.lang.ref.WeakReference;

/**
 * Called when the items the user owns have been retrieved.
 */
final class PurchaseInventoryListener implements IAPHelper.InventoryFinishedListener {

    /**
     * The referent is cast to AppCompatActivity, and its layout must contain both price views that
     * are looked up below.
     */
    final WeakReference activity;

    PurchaseInventoryListener(WeakReference activity) {
        this.activity = activity;
    }

    @Override
    public void onInventoryQueried(BillingResult result, Inventory inventory) {
        if(activity.get() == null) {
            return;
        }

        if (result.isFailure()) {
            // handle error here
            Log.v("ASG.Log", "IAP: Cannot retrieve the items to sell: result.isFailure()");
            AnalyticsLogger.logCounterEvent((Context) activity.get(), "ASG_IAP_QueryInv_Failure3");
            // The failure case is handed to PurchaseController, which decides how the screen shows
            // it.
            PurchaseController.handleQueryFailure((AppCompatActivity) activity.get());
        } else {
            if (inventory != null) {
                // The same ownership rule as on the home screen: only state 0 sets the flag, and
                // anything else clears it.
                if (inventory.getPurchase("sku_no_ads_and_offline_mode") != null && inventory.getPurchase("sku_no_ads_and_offline_mode").getPurchaseState() == 0) {
                    UnlockPreferences.setNoAdsAndOfflineMode((Context) activity.get(), true);
                } else {
                    UnlockPreferences.setNoAdsAndOfflineMode((Context) activity.get(), false);
                }

                if (inventory.getPurchase("sku_all_game_modes_unlocked") != null && inventory.getPurchase("sku_all_game_modes_unlocked").getPurchaseState() == 0) {
                    UnlockPreferences.setAllGameModesUnlocked((Context) activity.get(), true);
                } else {
                    UnlockPreferences.setAllGameModesUnlocked((Context) activity.get(), false);
                }

                Log.v("ASG.Log", "IAP: manage the rendering in BusinessPurchaseForIAP");

                final String price1;
                // When a SKU has no details, its price text and button are left untouched; the
                // button is only ever updated here with true.
                if (inventory.getSkuDetails("sku_no_ads_and_offline_mode") != null) {
                    // update the screen
                    Log.v("ASG.Log", "IAP: inventory contains SKU_PREMIUM in BusinessPurchaseForIAP");
                    price1 = inventory.getSkuDetails("sku_no_ads_and_offline_mode").getPrice();

                    // Looked up again on each callback, so the view must exist in the activity's
                    // current layout.
                    TextView txtPricePremium = ((AppCompatActivity) activity.get()).findViewById(R.id.txtPricePremium);
                    txtPricePremium.setText(price1);
                    PurchaseController.updatePremiumButton((AppCompatActivity) activity.get(), true);
                }

                final String price2;
                // The second SKU's price and button are handled independently of the first, so one
                // can be shown without the other.
                if (inventory.getSkuDetails("sku_all_game_modes_unlocked") != null) {
                    // update the screen
                    price2 = inventory.getSkuDetails("sku_all_game_modes_unlocked").getPrice();

                    TextView txtPriceAllGameModes = ((AppCompatActivity) activity.get()).findViewById(R.id.txtPriceAllGameModes);
                    txtPriceAllGameModes.setText(price2);
                    PurchaseController.updateAllGameModesButton((AppCompatActivity) activity.get(), true);
                }

            }
        }
    }
}
