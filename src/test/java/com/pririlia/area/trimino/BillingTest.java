/*
 * Robolectric tests of the billing layer against a registered mock service from PurchaseTest. They
 * cover home syncing ownership into UnlockPreferences, IAPHelper setup and inventory, the
 * IAPHelper purchase flow and ActivityPurchaseListener's handling of results. Callbacks write into
 * one-element arrays, and the tests read them back after idling the main looper or calling
 * waitFor. The purchase tests expect the signature string they use to fail verification, so a
 * purchase built with it is rejected or dropped.
 */
package com.pririlia.area.trimino;

import static com.pririlia.area.trimino.PurchaseTest.SKU_ALL;
import static com.pririlia.area.trimino.PurchaseTest.latestMessage;
import static com.pririlia.area.trimino.PurchaseTest.registerBilling;
import static com.pririlia.area.trimino.PurchaseTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.UnlockPreferences;
import com.pririlia.area.trimino.utils.iap.ActivityPurchaseListener;
import com.pririlia.area.trimino.utils.iap.BillingResult;
import com.pririlia.area.trimino.utils.iap.IAPHelper;
import com.pririlia.area.trimino.utils.iap.Inventory;
import com.pririlia.area.trimino.utils.iap.MockBillingUtils;
import com.pririlia.area.trimino.utils.iap.Purchase;
import com.pririlia.area.trimino.utils.iap.PurchaseVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One-element arrays so the callback lambdas can store results the test reads afterwards.
     */
    private final BillingResult[] result = new BillingResult[1];
    private final Purchase[] purchase = new Purchase[1];

    /**
     * Idling the main looper lets startSetup's callback run before result[0] is read.
     */
    private IAPHelper setUpHelper() {
        IAPHelper helper = new IAPHelper(app, PurchaseVerifier.getPublicKeyString());
        helper.startSetup(r -> result[0] = r);
        shadowOf(Looper.getMainLooper()).idle();
        return helper;
    }

    private void launch(IAPHelper helper, Activity activity) throws Exception {
        // Reset first, so a launch that calls back nothing yet leaves null behind.
        result[0] = null;
        // Request code 7 is the code that handleActivityResult must see later to route a result to
        // this flow.
        helper.launchPurchaseFlow(activity, SKU_ALL, 7, (r, p) -> {
            result[0] = r;
            purchase[0] = p;
        }, "developerPayloadST");
    }

    /** Home writes nothing owned after setup, and the purchases-updated broadcast syncs again. */
    @Test
    public void homeSyncsOwnershipAndQueriesAgainOnBroadcast() {
        registerBilling();
        // Both unlocks are set beforehand, so home's sync must clear them for the waits to pass.
        UnlockPreferences.setAllGameModesUnlocked(app, true);
        UnlockPreferences.setNoAdsAndOfflineMode(app, true);
        Robolectric.buildActivity(ActivityHome.class).setup();
        waitFor(() -> !UnlockPreferences.isAllGameModesUnlocked(app));
        assertFalse(UnlockPreferences.isNoAdsAndOfflineMode(app));

        UnlockPreferences.setAllGameModesUnlocked(app, true);
        // After the first sync, one unlock is set again; only a new query triggered by this
        // broadcast clears it.
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        waitFor(() -> !UnlockPreferences.isAllGameModesUnlocked(app));
    }

    /** IAPHelper setup: unavailable without a service; an owned purchase failing verification is dropped. */
    @Test
    public void setupUnavailableAndUnverifiedPurchaseDropped() throws Exception {
        setUpHelper();
        // With no billing service registered, setup reports 3, which the method's doc calls
        // unavailable.
        assertEquals(3, result[0].getResponse());

        registerBilling().addOwnedPurchase(
                MockBillingUtils.buildPurchaseJson(SKU_ALL, app.getPackageName(), 0), "c2lnbmF0dXJl");
        IAPHelper helper = setUpHelper();
        assertEquals(0, result[0].getResponse());
        Inventory[] inventory = new Inventory[1];
        helper.queryInventoryAsync(true, Collections.singletonList(SKU_ALL), (r, i) -> {
            result[0] = r;
            inventory[0] = i;
        });
        waitFor(() -> inventory[0] != null);
        assertEquals(0, result[0].getResponse());
        // The owned purchase is listed by the service but fails verification, so the inventory
        // holds nothing for SKU_ALL while the query still reports 0.
        assertNull(inventory[0].getPurchase(SKU_ALL));
    }

    /** IAPHelper purchase flow: refused, busy, other request code, failed verification, cancel. */
    @Test
    public void purchaseFlowResults() throws Exception {
        PurchaseTest.Billing billing = registerBilling();
        IAPHelper helper = setUpHelper();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        launch(helper, activity);
        // The mock does not sell yet, so the flow ends at once with 4, which the method's doc
        // calls refused.
        assertEquals(4, result[0].getResponse());

        billing.sells = true;
        launch(helper, activity);
        // Now selling, the flow waits for an activity result and calls back nothing yet.
        assertNull(result[0]);
        try {
            // A second asynchronous operation during the pending flow throws instead of queuing.
            helper.queryInventoryAsync(false, null, (r, i) -> fail());
            fail();
        } catch (IAPHelper.IAPAsyncInProgressException expected) {
            // The purchase flow is still waiting for its result.
        }
        Intent bought = new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", MockBillingUtils.buildPurchaseJson(SKU_ALL, app.getPackageName(), 0))
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        // Request code 8 is not the flow's, so the result is not consumed and the flow stays
        // pending.
        assertFalse(helper.handleActivityResult(8, Activity.RESULT_OK, bought, activity));
        assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, bought, activity));
        // The matching result is consumed, but verification fails and -1003 is reported. The
        // parsed purchase is still passed to the callback.
        assertEquals(-1003, result[0].getResponse());
        assertNotNull(purchase[0]);

        launch(helper, activity);
        // A canceled result with no extras ends the flow with -1005.
        assertTrue(helper.handleActivityResult(7, Activity.RESULT_CANCELED, new Intent(), activity));
        assertEquals(-1005, result[0].getResponse());
    }

    /** ActivityPurchaseListener: code 2 shows no internet, disables the buttons; 1, -1005, 0 show nothing. */
    @Test
    public void purchaseListenerResults() throws Exception {
        // The purchase screen is opened with prices loaded, so its buttons start enabled.
        ActivityPurchase activity = PurchaseTest.openWithPrices(registerBilling());
        ActivityPurchaseListener listener = new ActivityPurchaseListener(activity);

        // 1 and -1005 are both cancellations: no dialog, and the buttons stay enabled.
        listener.onPurchaseFinished(new BillingResult(1, "canceled"), null);
        listener.onPurchaseFinished(new BillingResult(-1005, "canceled"), null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.findViewById(R.id.btnPurchaseAllGameModes).isEnabled());

        // 2 shows the no-internet message and disables the purchase buttons.
        listener.onPurchaseFinished(new BillingResult(2, "offline"), null);
        assertEquals(activity.getString(R.string.fwk_internet_not_available), latestMessage());
        assertFalse(activity.findViewById(R.id.btnPurchaseAllGameModes).isEnabled());

        // The current dialog is kept, so the success below can be shown to add no new dialog.
        android.app.AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        listener.onPurchaseFinished(new BillingResult(0, "Success"), new Purchase("inapp",
                MockBillingUtils.buildPurchaseJson(SKU_ALL, app.getPackageName(), 0), "c2lnbmF0dXJl"));
        // A success with a SKU_ALL purchase unlocks all game modes directly, without verifying the
        // signature.
        assertTrue(UnlockPreferences.isAllGameModesUnlocked(app));
        assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
    }
}
