/*
 * Holds one purchase, parsed once in the constructor. The raw JSON and the signature are kept as
 * given, and productId, purchaseState and developerPayload are copied into final fields, so the
 * getters never parse again. Bad JSON or a missing productId makes construction throw. The other
 * two fields fall back to defaults when absent.
 */
package com.pririlia.area.trimino.utils.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the In-App Billing helper classes.
 * <p>
 * An owned or just bought item, read from the billing service's purchase JSON.
 */
public class Purchase {

    private final String itemType;
    /**
     * Kept exactly as received, so it still matches signature; toString prints it.
     */
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final int purchaseState;
    private final String developerPayload;

    /**
     * @param itemType         the item type, "inapp".
     * @param jsonPurchaseInfo the purchase JSON; it must hold a "productId".
     * @param signature        the signature of jsonPurchaseInfo.
     * @throws JSONException when the JSON cannot be read or has no "productId".
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // getString throws JSONException when the key is missing, so no Purchase exists without a
        // SKU.
        sku = o.getString("productId");
        // 0 purchased, 1 canceled, 2 refunded.
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    /** Empty when the purchase JSON has none. */
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        // Prints the type and the raw JSON but not the signature.
        return "Purchase(type:" + itemType + "): " + originalJson;
    }
}
