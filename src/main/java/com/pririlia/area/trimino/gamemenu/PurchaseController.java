/*
 * Drives the purchase screen of ActivityPurchase: two buttons that each start a purchase for a
 * fixed SKU, an inventory query for both SKUs, and the enabled or disabled look of each button.
 * The static methods take the activity and reach the billing helper through
 * ActivityPurchase.getIapHelper, so the host must be that activity. setupPurchaseListener starts
 * the helper, queryInventory asks for both SKUs, and refreshButtons sets both buttons from a query
 * result. handleQueryFailure disables both buttons and shows a message when the query cannot
 * start.
 */
package com.pririlia.area.trimino.gamemenu;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pririlia.area.trimino.ActivityPurchase;
import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.AnalyticsLogger;
import com.pririlia.area.trimino.utils.AppUtils;
import com.pririlia.area.trimino.utils.UnlockPreferences;
import com.pririlia.area.trimino.utils.iap.ActivityPurchaseListener;
import com.pririlia.area.trimino.utils.iap.IAPHelper;
import com.pririlia.area.trimino.utils.iap.IapMessages;
import com.pririlia.area.trimino.utils.iap.MockBillingUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PurchaseController {

    /**
     * Used only by the click listener, which ignores clicks once the activity is gone or
     * finishing.
     */
    private final WeakReference<AppCompatActivity> activityRef;

    /**
     * Both buttons get the same listener class, and onClick tells them apart by view ID. The
     * activity's layout must already contain both buttons, because findViewById returns null for
     * an ID it cannot find.
     */
    public PurchaseController(AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);

        // 1️⃣ Retrieve buttons from the Activity
        Button btnPurchasePremium = activity.findViewById(R.id.btnPurchasePremium);
        Button btnPurchaseAllGameModes = activity.findViewById(R.id.btnPurchaseAllGameModes);

        // 2️⃣ Set up click listeners
        btnPurchasePremium.setOnClickListener(new PurchaseClickListener());
        btnPurchaseAllGameModes.setOnClickListener(new PurchaseClickListener());

    }

    /**
     * Starts the setup of the IAP helper.
     *
     * @param activity  the Activity
     */
    public static void setupPurchaseListener(AppCompatActivity activity) {

        // The setup listener holds only a weak reference, so a pending setup callback does not
        // keep the activity alive.
        WeakReference<AppCompatActivity> activityRef = new WeakReference<>(activity);

        ((ActivityPurchase) activity).getIapHelper().startSetup(new PurchaseSetupListener(activityRef));
    }

    /**
     * Queries the inventory of the SKUs to sell.
     *
     * @param activity current Activity
     */
    public static void queryInventory(AppCompatActivity activity) {

        WeakReference<AppCompatActivity> activityRef = new WeakReference<>(activity);

        PurchaseInventoryListener inventoryListener = new PurchaseInventoryListener(activityRef);

        // Both SKUs sold on this screen are queried together in one call.
        List<String> allSkus = new ArrayList<>();
        allSkus.add("sku_no_ads_and_offline_mode");
        allSkus.add("sku_all_game_modes_unlocked");

        // Only the in-progress exception is handled here; on success the result goes to the
        // inventory listener.
        try {
            ((ActivityPurchase) activity).getIapHelper().queryInventoryAsync(true, allSkus, inventoryListener);
            Log.v("ASG.Log", "IAP: queryInventoryAsync in BusinessPurchaseForIAP");
        } catch (IAPHelper.IAPAsyncInProgressException ex) {
            // there is already an async operation running
            Log.v("ASG.Log", "IAP: Cannot retrieve the items to sell: " + ex);
            AnalyticsLogger.logCounterEvent(activityRef.get(), "ASG_IAP_QueryInv_Failure4");

            // Show a generic error message
            handleQueryFailure(activity);
        }
    }

    /**
     * Disables both buttons, then picks the message by connectivity: a retry-later note when the
     * network is up, a no-internet error when it is not.
     */
    static void handleQueryFailure(AppCompatActivity activity) {

        refreshButtons(activity, false);

        if (AppUtils.isNetworkAvailable(activity)) {
            IapMessages.showMessage(activity, R.string.fwk_please_try_again_later);
        } else {
            IapMessages.showError(activity, R.string.fwk_internet_not_available);
        }
    }

    /**
     * Passing false disables both buttons whatever the user owns.
     */
    public static void refreshButtons(AppCompatActivity activity, boolean isQueryInventorySuccess) {
        updatePremiumButton(activity, isQueryInventorySuccess);
        updateAllGameModesButton(activity, isQueryInventorySuccess);
    }

    private class PurchaseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }

            // The two IDs are checked separately; a view matching neither does nothing.
            if (v.getId() == R.id.btnPurchasePremium) {
                launchPurchaseFlow(activityRef.get(), "sku_no_ads_and_offline_mode");
            }

            if (v.getId() == R.id.btnPurchaseAllGameModes) {
                launchPurchaseFlow(activityRef.get(), "sku_all_game_modes_unlocked");
            }
        }
    }

    /**
     * Retries while the helper reports another async operation in progress, up to 8 attempts with
     * a 1000 ms sleep after each failed one. In the worst case it waits about 8 seconds before
     * showing the failure message. The first attempt that does not throw ends the loop.
     */
    private static void launchPurchaseFlow(AppCompatActivity activity, String skuToSell) {

        Log.v("ASG.Log", "IAP beg of BusinessPurchaseForIAP.launchPurchaseFlow");

        // try several times in case there is IAPHelper.IAPAsyncInProgressException
        int maxTry = 8;
        // Starts true so the loop runs at least once; each attempt resets it, and only the catch
        // sets it again.
        boolean errorInLaunchPurchaseFlow = true;
        String callerIdentifier = "developerPayloadST";
        for (int i = 1; i <= maxTry && errorInLaunchPurchaseFlow; i++) {
            errorInLaunchPurchaseFlow = false;

            try {
                ((ActivityPurchase) activity).getIapHelper().launchPurchaseFlow(activity, skuToSell, 1937, new ActivityPurchaseListener(activity), callerIdentifier);
            } catch (IAPHelper.IAPAsyncInProgressException e) {
                Log.v("ASG.Log", "IAPHelper.IAPAsyncInProgressException into BusinessPurchaseForIAP.launchPurchaseFlow: " + e);
                errorInLaunchPurchaseFlow = true;

                // Wait a bit before the next try
                try {
                    Thread.sleep(1000);
                } catch (Exception e1) {
                    Log.v("ASG.Log", "IAP Thread.sleep exception: " + e1);
                }
            }
        }
        // Still true only when all 8 attempts threw.
        if (errorInLaunchPurchaseFlow) {
            Log.v("ASG.Log", "IAP errorInLaunchPurchaseFlow = true into BusinessPurchaseForIAP.launchPurchaseFlow");
            AnalyticsLogger.logCounterEvent(activity, "ASG_IAP_Purchase_Failure1");
            IapMessages.showMessage(activity, R.string.fwk_purchase_failed_please_try_again_later);
        }
    }

    /**
     * The button is enabled only when no-ads is not owned yet, the app is not and never was the
     * premium flavor, and the inventory query succeeded.
     */
    public static void updatePremiumButton(AppCompatActivity activity, boolean isQueryInventorySuccess) {

        Button btnPurchase = (Button) activity.findViewById(R.id.btnPurchasePremium);

        if (UnlockPreferences.isNoAdsAndOfflineMode(activity)
                || UnlockPreferences.isOrWasPremiumFlavor(activity)
                || !isQueryInventorySuccess
        ) {
            btnPurchase.setEnabled(false);
        } else {
            btnPurchase.setEnabled(true);
        }

        TextView txtLabel = (TextView) activity.findViewById(R.id.txtPremiumLabel);
        ImageView imgIcon = (ImageView) activity.findViewById(R.id.imgPurchasePremiumIcon);
        TextView txtPrice = (TextView) activity.findViewById(R.id.txtPricePremium);

        // The label, icon and price follow the enabled state set just above, so they always match
        // the button.
        if (btnPurchase.isEnabled()) {
            txtLabel.setTextColor(ContextCompat.getColor(activity, R.color.fwk_text_button));
            imgIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.fwk_material_icon_cart_outline_256));
            txtPrice.setTextColor(ContextCompat.getColor(activity, R.color.fwk_text_button));
        } else {
            txtLabel.setTextColor(ContextCompat.getColor(activity, R.color.fwk_disabled_text));
            imgIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.fwk_material_icon_cart_outline_disabled_256));
            txtPrice.setTextColor(ContextCompat.getColor(activity, R.color.fwk_disabled_text));
        }

        // Applied last, so it overrides either price color set above.
        if (MockBillingUtils.shouldSkipVerification()) {
            txtPrice.setTextColor(Color.RED);
        }

    }

    /**
     * Disabled when all game modes are unlocked, when all game mode packs are owned, or when the
     * inventory query failed, and enabled otherwise. The label, icon and price then follow that
     * state, and the price turns red last when shouldSkipVerification is true.
     */
    public static void updateAllGameModesButton(AppCompatActivity activity, boolean isQueryInventorySuccess) {

        Button btnPurchase = (Button) activity.findViewById(R.id.btnPurchaseAllGameModes);

        if (UnlockPreferences.isAllGameModesUnlocked(activity)
                || UnlockPreferences.hasAllGameModePacks(activity)
                || !isQueryInventorySuccess) {
            btnPurchase.setEnabled(false);
        } else {
            btnPurchase.setEnabled(true);
        }

        TextView txtLabel = (TextView) activity.findViewById(R.id.txtAllGameModesLabel);
        ImageView imgIcon = (ImageView) activity.findViewById(R.id.imgPurchaseAllGameModesIcon);
        TextView txtPrice = (TextView) activity.findViewById(R.id.txtPriceAllGameModes);

        if (btnPurchase.isEnabled()) {
            Log.v("ASG.Log", "Set the Views available again");
            txtLabel.setTextColor(ContextCompat.getColor(activity, R.color.fwk_text_button));
            imgIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.fwk_material_icon_cart_outline_256));
            txtPrice.setTextColor(ContextCompat.getColor(activity, R.color.fwk_text_button));
        } else {
            Log.v("ASG.Log", "Set the Views unavailable");
            txtLabel.setTextColor(ContextCompat.getColor(activity, R.color.fwk_disabled_text));
            imgIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.fwk_material_icon_cart_outline_disabled_256));
            txtPrice.setTextColor(ContextCompat.getColor(activity, R.color.fwk_disabled_text));
        }

        if (MockBillingUtils.shouldSkipVerification()) {
            txtPrice.setTextColor(Color.RED);
        }
    }
}
