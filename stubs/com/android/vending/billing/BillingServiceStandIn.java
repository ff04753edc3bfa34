// Stand-in for the Google Play billing service itself, for tests: a binder in this process that
// answers as an unpaid account would. Nothing registers it outside tests.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers unpaid: billing is supported, nothing is owned, no SKU has details and every purchase is
 * refused (response 4, item unavailable), unless a test adds an owned purchase or a SKU's details.
 * <p>
 * A test registers it with Robolectric for the bind intent (action
 * "com.android.vending.billing.InAppBillingService.BIND", package "com.android.vending"):
 * ShadowPackageManager.addResolveInfoForIntent and
 * ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {

    /** Owned "inapp" purchases by SKU: purchase JSON and signature. */
    private final Map<String, String[]> ownedPurchases = new LinkedHashMap<>();
    /** SKU details JSON by SKU. */
    private final Map<String, String> skuDetails = new LinkedHashMap<>();

    /**
     * Adds an owned "inapp" purchase, reported by getPurchases from now on.
     *
     * @param purchaseData the purchase JSON, with its "productId".
     * @param signature    the signature of purchaseData.
     */
    public synchronized void addOwnedPurchase(String purchaseData, String signature) {
        ownedPurchases.put(productIdOf(purchaseData), new String[] {purchaseData, signature});
    }

    /**
     * Adds the details of a SKU, reported by getSkuDetails from now on when the SKU is asked for.
     *
     * @param detailsJson the SKU details JSON, with its "productId".
     */
    public synchronized void addSkuDetails(String detailsJson) {
        skuDetails.put(productIdOf(detailsJson), detailsJson);
    }

    @Override
    public int a(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> asked = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        // Only "inapp" SKUs are answered here, so asking with type "subs" gives an empty list even
        // for SKUs whose details were added; the billing service answers subscriptions too.
        if (asked != null && "inapp".equals(type)) {
            for (String sku : asked) {
                if (skuDetails.containsKey(sku)) {
                    details.add(skuDetails.get(sku));
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // Every purchase is refused: item unavailable.
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 4);
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // The continuation token is ignored and none is ever returned, so every owned item comes
        // in one page, whereas the billing service pages them through INAPP_CONTINUATION_TOKEN.
        if ("inapp".equals(type)) {
            for (Map.Entry<String, String[]> owned : ownedPurchases.entrySet()) {
                skus.add(owned.getKey());
                data.add(owned.getValue()[0]);
                signatures.add(owned.getValue()[1]);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    private static String productIdOf(String json) {
        try {
            return new JSONObject(json).getString("productId");
        } catch (JSONException e) {
            throw new IllegalArgumentException("No productId in " + json, e);
        }
    }
}
