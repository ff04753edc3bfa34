/*
 * Robolectric tests of ActivityPurchase against an in-app billing binder resolved through the
 * shadow package manager, plus helpers that MockPurchaseTest reuses. registerBilling makes the
 * bind intent resolve and returns the Billing binder. openWithPrices adds a product detail,
 * reaches the purchase screen from home's cart, and then polls with waitFor until the price
 * appears, because prices arrive asynchronously. latestMessage reads the last dialog's message for
 * outcome checks, and the consent test reads rewarded-ad request lines from ShadowLog to see
 * whether npa is sent.
 */
package com.pririlia.area.trimino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.GdprConsentManager;
import com.pririlia.area.trimino.utils.UnlockPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * This product id is shared with MockPurchaseTest, so the SKU added here matches the one it
     * checks.
     */
    static final String SKU_ALL = "sku_all_game_modes_unlocked";

    /** The billing stand-in; when {@link #sells} is set, its buy intent opens the mock window. */
    static class Billing extends BillingServiceStandIn {
        /**
         * Off by default, so the base class answers buy requests.
         */
        boolean sells;

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            if (!sells) {
                return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
            }
            Application app = RuntimeEnvironment.getApplication();
            Intent mock = new Intent(app, ActivityIAPMock.class)
                    .putExtra("com.pririlia.area.trimino.EXTRA_MOCK_SELECTED_SKU_PRODUCT_ID", sku);
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, mock, PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }
    }

    /**
     * Both steps are needed: the resolve info lets the bind intent resolve to a service, and the
     * component mapping makes bindService hand back this binder. Call this before the purchase
     * screen starts, since binding happens during setup.
     */
    static Billing registerBilling() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        Billing billing = new Billing();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), billing);
        return billing;
    }

    /**
     * Checks the condition repeatedly, idling the main looper between checks so posted callbacks
     * run, and fails with "timed out" after about five seconds; Thread.yield gives background
     * threads a chance to make progress.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /** Opens the purchase screen from home's cart and waits for the all-game-modes price. */
    static ActivityPurchase openWithPrices(Billing billing) {
        // The product detail must be added before the screen queries prices.
        billing.addSkuDetails("{\"productId\":\"" + SKU_ALL + "\",\"price\":\"$1.02\"}");
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        home.findViewById(R.id.btnCart).performClick();
        ActivityPurchase purchase = Robolectric.buildActivity(ActivityPurchase.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView price = purchase.findViewById(R.id.txtPriceAllGameModes);
        waitFor(() -> "$1.02".contentEquals(price.getText()));
        return purchase;
    }

    static CharSequence latestMessage() {
        // Fails with a clear message instead of a NullPointerException when no dialog appeared.
        assertNotNull("no dialog shown", ShadowAlertDialog.getLatestAlertDialog());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    /** Without a billing service, "try again later" and both purchase buttons disabled. */
    @Test
    public void noBillingServiceShowsTryAgainLater() {
        // No billing service is registered here, so binding fails.
        ActivityPurchase purchase = Robolectric.buildActivity(ActivityPurchase.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(purchase.getString(R.string.fwk_please_try_again_later), latestMessage());
        assertFalse(purchase.findViewById(R.id.btnPurchasePremium).isEnabled());
        assertFalse(purchase.findViewById(R.id.btnPurchaseAllGameModes).isEnabled());
    }

    /** Prices from the billing service, premium owned, a refused purchase reported. */
    @Test
    public void pricesShownAndRefusedPurchaseReported() {
        ActivityPurchase purchase = openWithPrices(registerBilling());

        // Premium counts as owned, so its button is disabled while all game modes can still be
        // bought.
        assertFalse(purchase.findViewById(R.id.btnPurchasePremium).isEnabled());
        assertTrue(purchase.findViewById(R.id.btnPurchaseAllGameModes).isEnabled());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Without sells, the base buy answer leads to the failure message and no unlock.
        purchase.findViewById(R.id.btnPurchaseAllGameModes).performClick();
        assertEquals(purchase.getString(R.string.fwk_purchase_failed_please_try_again_later), latestMessage());
        assertFalse(UnlockPreferences.isAllGameModesUnlocked(purchase));
    }

    /** A rewarded video watched on the purchase screen unlocks the wished game mode. */
    @Test
    public void rewardedVideoUnlocksWishedGameMode() {
        // The wished mode enables the video button, and watching unlocks only that mode, not
        // pack-per-10.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPurchase.class)
                .putExtra("EXTRA_WISHED_GAME_MODE_TO_UNLOCK", "GM_CHALLENGE");
        ActivityPurchase purchase = Robolectric.buildActivity(ActivityPurchase.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(purchase.findViewById(R.id.btnWatchVideoForGameMode).isEnabled());
        purchase.findViewById(R.id.btnWatchVideoForGameMode).performClick();
        assertTrue(UnlockPreferences.isGameModeChallengeUnlocked(purchase));
        assertFalse(UnlockPreferences.isGameModePackPer10Unlocked(purchase));
    }

    /** Consent asked on the purchase screen, not on home; "npa" follows the consent. */
    @Test
    public void consentRequestedOnPurchaseScreenAndNpaFollowsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // After a reset the status is UNKNOWN. Home does not ask for consent, and UNKNOWN counts
        // as non-personalised.
        ConsentInformation.getInstance(app).reset();
        Robolectric.buildActivity(ActivityHome.class).setup();
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(app).getConsentStatus());
        assertTrue(GdprConsentManager.shouldUseNonPersonalizedAds(app));

        // The purchase screen sets NON_PERSONALIZED, and its rewarded ad request logs npa=1.
        Robolectric.buildActivity(ActivityPurchase.class).setup();
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
        assertTrue(rewardedRequestLog().contains("npa=1"));

        // commit writes synchronously, so the next purchase screen reads PERSONALIZED. The log is
        // cleared so that only the new request is inspected.
        app.getSharedPreferences("consent_stand_in", 0).edit()
                .putString("consent_status", ConsentStatus.PERSONALIZED.name()).commit();
        ShadowLog.clear();
        Robolectric.buildActivity(ActivityPurchase.class).setup();
        assertFalse(GdprConsentManager.shouldUseNonPersonalizedAds(app));
        assertFalse(rewardedRequestLog().isEmpty());
        assertFalse(rewardedRequestLog().contains("npa"));
    }

    /**
     * Joins every message logged under the rewarded ad tag, one per line; the result is empty if
     * nothing was logged.
     */
    private static String rewardedRequestLog() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RewardedVideoAd")) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }
}
