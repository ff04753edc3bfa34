package com.pririlia.area.trimino.utils.iap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of SKU details and purchases.
 */
public class Inventory {

    /**
     * Both maps are keyed by SKU, so adding a second entry for the same SKU replaces the first.
     */
    Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    Map<String, Purchase> purchaseMap = new HashMap<>();

    Inventory() { }

    /** Returns the list of all owned items of a given type */
    List<String> getSkusOfType(String itemType) {
        // Empty when nothing of that type is owned; order follows HashMap iteration and is not
        // fixed.
        List<String> result = new ArrayList<>();
        for (Purchase p : purchaseMap.values()) {
            if (p.getItemType().equals(itemType))
                result.add(p.getSku());
        }
        return result;
    }

    /** Returns the purchase corresponding to the given product ID, or null if the product ID is not purchased. */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    /** Returns the SkuDetails for the given product ID, or null if there are none. */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetailsMap.get(sku);
    }

    void addSkuDetails(SkuDetails sd) {
        skuDetailsMap.put(sd.getSku(), sd);
    }

    void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }

}
