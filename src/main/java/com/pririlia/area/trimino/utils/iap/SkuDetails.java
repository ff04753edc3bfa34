/*
 * Reads one item's store details once, in the constructor. It keeps the raw JSON for toString and
 * copies out the productId and the price. A missing productId makes construction throw, while a
 * missing price leaves an empty string.
 */
package com.pririlia.area.trimino.utils.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the In-App Billing helper classes.
 * <p>
 * The store's details of an item on sale, read from the billing service's JSON.
 */
public class SkuDetails {

    private final String itemType;
    private final String json;
    private final String sku;
    private final String price;

    /**
     * @param itemType the item type, "inapp".
     * @param json     the details JSON; it must hold a "productId".
     * @throws JSONException when the JSON cannot be read or has no "productId".
     */
    public SkuDetails(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        JSONObject o = new JSONObject(json);
        // getString throws when "productId" is missing, unlike the optString used for price.
        sku = o.getString("productId");
        price = o.optString("price");
    }

    public String getSku() {
        return sku;
    }

    /** The formatted price with its currency, such as "$1.01"; empty when the JSON has none. */
    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        // Prints the raw JSON rather than the parsed fields, so keys that were not read still show
        // in logs.
        return "SkuDetails(type:" + itemType + "): " + json;
    }
}
