package com.pririlia.area.trimino.utils.iap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.pririlia.area.trimino.utils.AppUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the In-App Billing helper classes.
 * <p>
 * Builds mocked billing responses for testing the IAP implementation.
 */
public class MockBillingUtils {

    /**
     * Builds a mocked purchase response for the given SKU.
     *
     * @param sku The SKU.
     * @param packageName The package name.
     * @return a {@link Bundle} with a response code, the fake purchase data and a mock signature.
     */
    public static Bundle getPurchaseBundle(String sku, String packageName) {
        // Always a success code and purchase state 0 for the given SKU.
        Bundle purchaseMock = new Bundle();
        purchaseMock.putInt("RESPONSE_CODE", 0);
        purchaseMock.putString("INAPP_PURCHASE_DATA", buildPurchaseJson(sku, packageName, 0));
        purchaseMock.putString("INAPP_DATA_SIGNATURE", getMockSignature());
        return purchaseMock;
    }

    /**
     * sku and packageName are pasted in unescaped, so they must not contain quotes or backslashes.
     * purchaseTime is the current time in epoch milliseconds. The developer payload matches the
     * value ActivityPurchaseListener accepts.
     */
    public static String buildPurchaseJson(String sku, String packageName, int purchaseState) {
        return "{ "
                + "  \"orderId\" :          " + "\"GPA.1234-5678-9012-34567\"" + ", "
                + "  \"packageName\" :      " + "\"" + packageName + "\"" + ", "
                + "  \"productId\" :        " + "\"" + sku + "\"" + ", "
                + "  \"purchaseTime\" :     " + new Date().getTime() + ", "
                + "  \"purchaseState\" :    " + purchaseState + ", "
                + "  \"developerPayload\" : " + "\"developerPayloadST\"" + ", "
                + "  \"purchaseToken\" :    " + "\"opaque-token-up-to-1000-characters\"" + " }";
    }

    public static String getMockSignature() {
        // The same fixed string for every mocked purchase.
        return "mockedSignature";
    }

    public static boolean shouldSkipVerification() {
        return false;
    }

    public static Bundle getMockSkuDetails() throws JSONException {

        Bundle skuDetailsMock = new Bundle();

        // price_amount_micros is the price times one million: 1010000 is 1.01 USD.
        String strJson1 = "{ \"productId\" :           \"sku_no_ads_and_offline_mode\", "
                + "\"type\" :                \"inapp\", "
                + "\"price\" :               \"$1.01\", "
                + "\"price_currency_code\" : \"USD\", "
                + "\"price_amount_micros\" : 1010000, "
                + "\"title\" :               \"No Ads + Offline mode\", "
                + "\"description\" :         \"Area Trimino - Capability to play without network connectivity + No Ads.\" }";
        // Parsing here only checks that the string is valid JSON and throws JSONException
        // otherwise; the list below holds the raw strings.
        JSONObject jsonObject1 = new JSONObject(strJson1);
        Log.v("ASG.Log", "IAP Creation of JSONObject for strJson1 = " + strJson1);
        Log.v("ASG.Log", "IAP jsonObject1 = " + jsonObject1);

        String strJson2 = "{ \"productId\" :           \"sku_all_game_modes_unlocked\", "
                + "\"type\" :                \"inapp\", "
                + "\"price\" :               \"$1.02\", "
                + "\"price_currency_code\" : \"USD\", "
                + "\"price_amount_micros\" : 1020000, "
                + "\"title\" :               \"Unlock all game modes\", "
                + "\"description\" :         \"Area Trimino - Unlock all the game modes.\" }";

        JSONObject jsonObject2 = new JSONObject(strJson2);
        Log.v("ASG.Log", "IAP Creation of JSONObject for strJson2 = " + strJson2);
        Log.v("ASG.Log", "IAP jsonObject2 = " + jsonObject2);

        ArrayList<String> skuDetails = new ArrayList<>();
        skuDetails.add(strJson1);
        skuDetails.add(strJson2);

        skuDetailsMock.putInt("RESPONSE_CODE", 0);
        skuDetailsMock.putStringArrayList("DETAILS_LIST", skuDetails);

        return skuDetailsMock;
    }

    /**
     * Builds a mocked owned-items response from the mocked purchase states stored in the preferences.
     *
     * @return a {@link Bundle} with 4 things filled in:
     * - a response code
     * - the list of owned product IDs
     * - the purchase data of each owned product
     * - the signature of each purchase
     */
    public static Bundle getOwnedItems(Context context, String itemType, String packageName) {
        // The three lists are parallel: index i of each describes the same owned item. With
        // nothing owned, all three are empty but the response code is still 0.
        Bundle returnBundle = new Bundle();

        SharedPreferences preferences = AppUtils.getPreferences(context);

        ArrayList<String> productIds = new ArrayList<>();
        ArrayList<String> purchases = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();

        // A stored 3, or no stored value, means not owned; any other value is used as the purchase
        // state.
        int premiumPurchased = preferences.getInt("com.pririlia.area.trimino.EXTRA_PREFERENCE_MOCK_NO_ADS_AND_OFFLINE_MODE_STATE_ON_SERVER", 3);
        if (premiumPurchased != 3) {
            // No ads and Offline mode has been purchased
            productIds.add("sku_no_ads_and_offline_mode");
            purchases.add(buildPurchaseJson("sku_no_ads_and_offline_mode", packageName, premiumPurchased));
            signatures.add(getMockSignature());
        }

        int allGameModesUnlockedPurchased = preferences.getInt("com.pririlia.area.trimino.EXTRA_PREFERENCE_MOCK_ALL_GAME_MODES_UNLOCKED_ON_SERVER", 3);
        if (allGameModesUnlockedPurchased != 3){
            // Unlocking all game modes has been purchased
            productIds.add("sku_all_game_modes_unlocked");
            purchases.add(buildPurchaseJson("sku_all_game_modes_unlocked", packageName, allGameModesUnlockedPurchased));
            signatures.add(getMockSignature());
        }

        returnBundle.putInt("RESPONSE_CODE", 0);
        returnBundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", productIds);
        returnBundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        returnBundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);

        return returnBundle;
    }

}
