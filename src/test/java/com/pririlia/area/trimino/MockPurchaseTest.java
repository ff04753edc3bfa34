/*
 * Tests of ActivityIAPMock and of how its result flows back into ActivityPurchase. The first test
 * drives the window directly: spinner selections and checkbox states are stored in preferences and
 * in UnlockPreferences, the broadcast button sends the purchases-updated action without closing
 * the window, and each result button sets a result intent with a response code. The second test
 * reaches the window through the purchase flow built by the PurchaseTest helpers and returns its
 * OK result to the purchase screen, which rejects it.
 */
package com.pririlia.area.trimino;

import static com.pririlia.area.trimino.PurchaseTest.SKU_ALL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.AppUtils;
import com.pririlia.area.trimino.utils.UnlockPreferences;
import com.pririlia.area.trimino.utils.iap.MockBillingUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MockPurchaseTest {

    /**
     * The extra carries the product id being bought; the window echoes it back in its purchase
     * data.
     */
    private static final String EXTRA_SKU = "com.pririlia.area.trimino.EXTRA_MOCK_SELECTED_SKU_PRODUCT_ID";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The mock window's result buttons, stored spinner and checkbox states, and broadcast. */
    @Test
    public void mockWindowResultsSettingsAndBroadcast() throws Exception {
        Intent intent = new Intent(app, ActivityIAPMock.class).putExtra(EXTRA_SKU, SKU_ALL);
        ActivityIAPMock mock = Robolectric.buildActivity(ActivityIAPMock.class, intent).setup().get();
        SharedPreferences preferences = AppUtils.getPreferences(app);

        ((Spinner) mock.findViewById(R.id.spinnerAllGameModesPurchaseStateOnServer)).setSelection(0);
        ((Spinner) mock.findViewById(R.id.spinnerPremiumPurchaseStateOnServer)).setSelection(2);
        // Idles the looper so the spinner selection callbacks have stored their states before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, preferences.getInt("com.pririlia.area.trimino.EXTRA_PREFERENCE_MOCK_ALL_GAME_MODES_UNLOCKED_ON_SERVER", 3));
        assertEquals(2, preferences.getInt("com.pririlia.area.trimino.EXTRA_PREFERENCE_MOCK_NO_ADS_AND_OFFLINE_MODE_STATE_ON_SERVER", 3));
        ((CheckBox) mock.findViewById(R.id.checkboxAllGameModesStateOnDevice)).setChecked(true);
        ((CheckBox) mock.findViewById(R.id.checkboxPremiumStateOnDevice)).setChecked(true);
        assertTrue(UnlockPreferences.isAllGameModesUnlocked(app));
        assertTrue(UnlockPreferences.isNoAdsAndOfflineMode(app));

        mock.findViewById(R.id.btnSendBroadcast).performClick();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("com.android.vending.billing.PURCHASES_UPDATED", broadcasts.get(broadcasts.size() - 1).getAction());
        // Sending the broadcast leaves the window open, unlike the result buttons.
        assertFalse(mock.isFinishing());

        // These arrays are paired by index: each button gives its own RESPONSE_CODE, while the
        // activity result is RESULT_OK every time. Each click overwrites the result, so the final
        // intent is the one from the OK button.
        int[] buttons = {R.id.btnRESULT_CANCELED, R.id.btnRESULT_ALREADY_OWNED, R.id.btnRESULT_OK};
        int[] codes = {1, 7, 0};
        ShadowActivity shadow = shadowOf(mock);
        for (int i = 0; i < buttons.length; i++) {
            mock.findViewById(buttons[i]).performClick();
            assertEquals(Activity.RESULT_OK, shadow.getResultCode());
            assertEquals(codes[i], shadow.getResultIntent().getIntExtra("RESPONSE_CODE", -1));
        }
        assertTrue(mock.isFinishing());
        Intent data = shadow.getResultIntent();
        // The OK result carries purchase data naming the chosen SKU, along with the signature from
        // MockBillingUtils.
        assertEquals(SKU_ALL, new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA")).getString("productId"));
        assertEquals(MockBillingUtils.getMockSignature(), data.getStringExtra("INAPP_DATA_SIGNATURE"));
    }

    /** The mock window's OK result, fed back to the purchase screen, fails verification. */
    @Test
    public void mockOkResultFailsVerification() {
        PurchaseTest.Billing billing = PurchaseTest.registerBilling();
        // With sells set, the buy intent opens the mock window instead of giving the base answer.
        billing.sells = true;
        ActivityPurchase purchase = PurchaseTest.openWithPrices(billing);
        purchase.findViewById(R.id.btnPurchaseAllGameModes).performClick();

        // The pending intent shows up as an activity started on the application shadow.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityIAPMock.class.getName(), next.getComponent().getClassName());
        ActivityIAPMock mock = Robolectric.buildActivity(ActivityIAPMock.class, next).setup().get();
        mock.findViewById(R.id.btnRESULT_OK).performClick();

        // The request code is taken from the recorded intent-sender request, so the result is
        // routed the way the purchase screen expects.
        shadowOf(purchase).callOnActivityResult(shadowOf(purchase).getLastIntentSenderRequest().requestCode,
                shadowOf(mock).getResultCode(), shadowOf(mock).getResultIntent());
        // The OK data fails verification, so a failure message is shown and nothing is unlocked;
        // skip-verification stays off.
        assertEquals(purchase.getString(R.string.fwk_purchase_failed_please_try_again_later),
                PurchaseTest.latestMessage());
        assertFalse(UnlockPreferences.isAllGameModesUnlocked(purchase));
        assertFalse(MockBillingUtils.shouldSkipVerification());
    }
}
