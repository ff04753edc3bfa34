// Stand-in for the Google Play in-app billing service interface (version 3), declared with the
// members this app calls. Only a binder in this process (such as BillingServiceStandIn) can be
// reached through it.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The billing service as IAPHelper and BillingServiceConnection call it. Every answer is a Bundle
 * holding at least an int "RESPONSE_CODE" (0 for success).
 */
public interface IInAppBillingService extends IInterface {

    /**
     * Checks whether in-app billing is supported.
     *
     * @param apiVersion  the billing API version (3).
     * @param packageName the calling app's package name.
     * @param type        the item type, "inapp".
     * @return 0 when supported, else an error code (3: billing unavailable).
     */
    int a(int apiVersion, String packageName, String type) throws RemoteException;

    /**
     * Returns the details of the SKUs listed under "ITEM_ID_LIST" in skusBundle: "RESPONSE_CODE"
     * and "DETAILS_LIST", one JSON string per known SKU.
     */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /**
     * Returns "RESPONSE_CODE" and, when it is 0, "BUY_INTENT": the PendingIntent that runs the
     * purchase for the SKU.
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /**
     * Returns "RESPONSE_CODE" and the parallel lists "INAPP_PURCHASE_ITEM_LIST",
     * "INAPP_PURCHASE_DATA_LIST" and "INAPP_DATA_SIGNATURE_LIST" of the owned items of the type,
     * plus "INAPP_CONTINUATION_TOKEN" when more items follow (null to start).
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /**
     * A billing service binder living in this process.
     */
    abstract class Stub extends Binder implements IInAppBillingService {

        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the billing service behind the binder: the local interface of a binder living in
         * this process, or null.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            // A binder from another process gives null here, since no proxy class exists; the
            // generated AIDL stub instead wraps such a binder in a proxy that makes the calls
            // across processes.
            return obj == null ? null : (IInAppBillingService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
