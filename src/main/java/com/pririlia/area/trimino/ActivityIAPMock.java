/*
 * Replaces the billing purchase screen with a test window. Spinners set the server-side purchase
 * state of two products, checkboxes set their unlocked state on the device, and the window returns
 * a result intent to its caller. Each result button builds purchase JSON for the product id passed
 * in by the caller, attaches a mock signature and a response code, and finishes. Pressing back
 * returns the same code as the canceled button. The broadcast button sends a purchases-updated
 * broadcast and leaves the window open.
 */
package com.pririlia.area.trimino;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.AppUtils;
import com.pririlia.area.trimino.utils.UnlockPreferences;
import com.pririlia.area.trimino.utils.iap.MockBillingUtils;

/**
 * Mock the purchase process window
 *
 */
public class ActivityIAPMock extends AppCompatActivity {

    private void exitActivity() { finish(); }

    @Override
    public void onBackPressed() {
        // Back still sets RESULT_OK but carries response code 1, the same as the canceled button.
        // The caller therefore reads the outcome from RESPONSE_CODE, not from the result code.
        Intent data = new Intent();
        data.putExtra("RESPONSE_CODE", 1);
        setResult(RESULT_OK, data);
        exitActivity();
    }

    // ========= Activity Overrides =========
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iap_mock);

        SharedPreferences preferences = AppUtils.getPreferences(this);
        // Both spinners use the same four labels, and the stored preference holds the selected
        // index. For example, index 3 selects "No transactions found".
        String[] items = new String[] {
                "PURCHASED",
                "CANCELED",
                "REFUNDED",
                "No transactions found"};

        Spinner spinner = (Spinner) findViewById(R.id.spinnerAllGameModesPurchaseStateOnServer);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                items);
        spinner.setAdapter(adapter);
        // Set the "index" by the item number [0..3]
        spinner.setSelection(preferences.getInt(
                "com.pririlia.area.trimino.EXTRA_PREFERENCE_MOCK_ALL_GAME_MODES_UNLOCKED_ON_SERVER",
                3));
        // The initial selection comes from the stored index, which defaults to 3 ("No transactions
        // found") when nothing is stored. Later selections go to MockAllModesSpinnerListener along
        // with this activity.
        spinner.setOnItemSelectedListener(new MockAllModesSpinnerListener(this));

        CheckBox chkAllGameModes = (CheckBox) findViewById(R.id.checkboxAllGameModesStateOnDevice);
        // The checkbox starts from the device's current all-game-modes unlock state before its
        // listener is attached, so this initial set goes to no listener.
        chkAllGameModes.setChecked(UnlockPreferences.isAllGameModesUnlocked(this));
        chkAllGameModes.setOnCheckedChangeListener(new MockConnectCheckListener(this));

        // Buy Premium => "No Ads & Offline Game" inapp item.
        Spinner premiumSpinner = (Spinner) findViewById(R.id.spinnerPremiumPurchaseStateOnServer);
        ArrayAdapter<String> premiumAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                items);
        premiumSpinner.setAdapter(premiumAdapter);
        // Set the "index" by the item number [0..3]
        premiumSpinner.setSelection(preferences.getInt(
                "com.pririlia.area.trimino.EXTRA_PREFERENCE_MOCK_NO_ADS_AND_OFFLINE_MODE_STATE_ON_SERVER",
                3));
        // Like the first spinner, this one starts from its stored index, defaulting to 3, and
        // reports changes to its own listener.
        premiumSpinner.setOnItemSelectedListener(new MockNoAdsSpinnerListener(this));

        CheckBox chkNoAdsAndOfflineMode = (CheckBox) findViewById(R.id.checkboxPremiumStateOnDevice);
        chkNoAdsAndOfflineMode.setChecked(UnlockPreferences.isNoAdsAndOfflineMode(this));
        chkNoAdsAndOfflineMode.setOnCheckedChangeListener(new MockOfflineCheckListener(this));

        Button btnResultOk = (Button) findViewById(R.id.btnRESULT_OK);
        Button btnResultCanceled = (Button) findViewById(R.id.btnRESULT_CANCELED);
        Button btnResultAlreadyOwned = (Button) findViewById(R.id.btnRESULT_ALREADY_OWNED);
        Button btnSendBroadcast = (Button) findViewById(R.id.btnSendBroadcast);

        btnResultOk.setOnClickListener(new MockResultClickListener());
        btnResultCanceled.setOnClickListener(new MockResultClickListener());
        btnResultAlreadyOwned.setOnClickListener(new MockResultClickListener());
        btnSendBroadcast.setOnClickListener(new MockResultClickListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.applyWindowSettings(getWindow());
    }

    private class MockResultClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // The product id comes from the launching intent. If the extra is missing,
            // getStringExtra returns null and that null is passed to buildPurchaseJson.
            String productId = getIntent().getStringExtra(
                    "com.pririlia.area.trimino.EXTRA_MOCK_SELECTED_SKU_PRODUCT_ID");

            Intent data = new Intent();
            // Every result button returns the same purchase payload and mock signature; only
            // RESPONSE_CODE differs.
            data.putExtra("INAPP_PURCHASE_DATA",
                    MockBillingUtils.buildPurchaseJson(productId, getPackageName(), 0));
            data.putExtra("INAPP_DATA_SIGNATURE",
                    MockBillingUtils.getMockSignature());

            // Each result branch sets RESULT_OK and finishes, with RESPONSE_CODE 0 for OK, 1 for
            // canceled and 7 for already owned.
            if (view.getId() == R.id.btnRESULT_OK) {
                data.putExtra("RESPONSE_CODE", 0);
                setResult(RESULT_OK, data);
                exitActivity();
            } else if (view.getId() == R.id.btnRESULT_CANCELED) {
                data.putExtra("RESPONSE_CODE", 1);
                setResult(RESULT_OK, data);
                exitActivity();
            } else if (view.getId() == R.id.btnRESULT_ALREADY_OWNED) {
                data.putExtra("RESPONSE_CODE", 7);
                setResult(RESULT_OK, data);
                exitActivity();
            } else if (view.getId() == R.id.btnSendBroadcast) {
                // The broadcast carries only the action and no extras, and this window stays open.
                Intent purchaseIntent = new Intent();
                purchaseIntent.setAction("com.android.vending.billing.PURCHASES_UPDATED");
                ActivityIAPMock.this.sendBroadcast(purchaseIntent);
            }
        }
    }
}
