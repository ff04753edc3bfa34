/*
 * Holds the app's billing connection and runs one operation at a time. startAsyncOperation sets a
 * busy flag under the helper's lock, so a second query or purchase throws instead of interleaving.
 * On the purchase side, failPurchase or handleActivityResult clears the flag again. Calls must
 * follow setup: until BillingServiceConnection sets service, queries throw
 * ERROR_SERVICE_NOT_CONNECTED and purchases report it. Inventory work runs on its own thread and
 * reaches the listener through inventoryHandler, while purchase results return through the
 * activity's onActivityResult.
 */
package com.pririlia.area.trimino.utils.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.pririlia.area.trimino.ActivityIAPMock;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the In-App Billing helper classes.
 * <p>
 * Talks to the Google Play billing service (API version 3) for "inapp" items: binds it
 * ({@link #startSetup}), reads what is owned and what is on sale ({@link #queryInventoryAsync}) and
 * runs a purchase ({@link #launchPurchaseFlow}, then {@link #handleActivityResult} from the
 * activity's onActivityResult). Only one asynchronous operation runs at a time. Owned items and
 * bought items count only when their signature passes {@link PurchaseVerifier#verifyPurchase}.
 * After {@link #dispose()} no listener is called.
 * <p>
 * When {@link MockBillingUtils#shouldSkipVerification()} is true, the answers come from
 * MockBillingUtils and purchases run in {@link ActivityIAPMock} instead of the service.
 */
public class IAPHelper {

    /** Response codes of the helper's own failures; the service's codes are 0 or positive. */
    private static final int BILLING_UNAVAILABLE = 3;
    /**
     * These codes are negative so they cannot be mistaken for a code the service sent back.
     */
    private static final int ERROR_REMOTE_EXCEPTION = -1001;
    private static final int ERROR_BAD_RESPONSE = -1002;
    private static final int ERROR_VERIFICATION_FAILED = -1003;
    private static final int ERROR_SEND_INTENT_FAILED = -1004;
    private static final int ERROR_USER_CANCELLED = -1005;
    private static final int ERROR_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int ERROR_MISSING_DATA = -1007;
    private static final int ERROR_SERVICE_NOT_CONNECTED = -1008;

    /**
     * Passed to every service call and to each Purchase and SkuDetails built, so only one-time
     * products are ever queried or bought.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";

    /** The application context; BillingServiceConnection reads its package name. */
    final Context context;
    /** Set by BillingServiceConnection when the service is bound, null again on a disconnect. */
    volatile IInAppBillingService service;
    /** Once true, nothing is started and no listener is called any more. */
    volatile boolean disposed;
    /** Set by BillingServiceConnection once the service said it supports billing v3 for "inapp". */
    volatile boolean inAppV3Supported;

    /**
     * Handed unchanged to PurchaseVerifier on every signature check.
     */
    private final String publicKey;
    /**
     * Non-null only between a bind attempt and the next unbind; unbind uses it to know whether
     * there is anything to unbind.
     */
    private BillingServiceConnection serviceConnection;

    /**
     * Read and written only inside the synchronized start and end methods. asyncOperation names
     * the running operation for the exception message.
     */
    private boolean asyncInProgress;
    private String asyncOperation = "";

    /** Delivers the inventory results; its pending posts are dropped on dispose. */
    private Handler inventoryHandler;

    /** The purchase flow waiting for its activity result, if any. */
    private PurchaseFinishedListener purchaseListener;
    /**
     * handleActivityResult compares incoming results against this code.
     */
    private int purchaseRequestCode;

    /**
     * Listener of {@link #startSetup}.
     */
    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    /**
     * Listener of {@link #queryInventoryAsync}; the inventory is null when the query failed.
     */
    public interface InventoryFinishedListener {
        void onInventoryQueried(BillingResult result, Inventory inventory);
    }

    /**
     * Listener of {@link #launchPurchaseFlow}; the purchase is null unless the result is a success.
     */
    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /**
     * Thrown when an asynchronous operation is asked for while another one is running.
     */
    public static class IAPAsyncInProgressException extends Exception {
        public IAPAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * @param ctx             any context of the app; the helper keeps the application context.
     * @param base64PublicKey the app's Base64 public key, which purchase signatures are checked
     *                        against.
     */
    public IAPHelper(Context ctx, String base64PublicKey) {
        Context appContext = ctx.getApplicationContext();
        // getApplicationContext can return null for some contexts, and ctx itself is kept in that
        // case.
        context = appContext != null ? appContext : ctx;
        publicKey = base64PublicKey;
        Log.v("ASG.Log", "IAP helper created.");
    }

    /**
     * Binds the billing service; the listener, which may be null, hears once of the outcome. When
     * no service answers the bind intent, it hears at once that billing is unavailable (3).
     */
    public void startSetup(SetupFinishedListener listener) {
        if (disposed) {
            Log.v("ASG.Log", "IAP setup not started: helper disposed.");
            return;
        }
        Log.v("ASG.Log", "IAP starting in-app billing setup.");
        if (MockBillingUtils.shouldSkipVerification()) {
            // Mock mode binds nothing and service stays null; isReady accepts that only because
            // shouldSkipVerification is also checked there.
            inAppV3Supported = true;
            if (listener != null) {
                listener.onSetupFinished(new BillingResult(0, "Setup successful (mock billing)."));
            }
            return;
        }
        // A setup started again (after a disconnect, say) drops the previous binding first.
        unbind();
        // Cleared so that isReady stays false until the new connection confirms v3 support again.
        inAppV3Supported = false;

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The package restricts the intent to the Play Store, which makes it explicit; Android 5
        // and later refuse to bind implicit service intents.
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services == null || services.isEmpty()) {
            Log.v("ASG.Log", "IAP no billing service on this device.");
            if (listener != null) {
                listener.onSetupFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            }
            return;
        }
        // From here on BillingServiceConnection is the one that reports the outcome to the
        // listener, once the system connects or refuses.
        serviceConnection = new BillingServiceConnection(this, listener);
        // On a failed bind, unbind clears the connection; an IllegalArgumentException from
        // unbindService is caught there if the system never registered it.
        if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            Log.v("ASG.Log", "IAP the billing service could not be bound.");
            unbind();
            if (listener != null) {
                listener.onSetupFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            }
        }
    }

    /**
     * Whether setup succeeded and the service is still connected.
     */
    public boolean isReady() {
        return !disposed && inAppV3Supported
                && (service != null || MockBillingUtils.shouldSkipVerification());
    }

    /**
     * Unbinds the service. No listener is called afterwards.
     */
    public void dispose() {
        Log.v("ASG.Log", "IAP disposing.");
        // Set before unbinding, so a callback arriving while the service disconnects already sees
        // the helper as disposed.
        disposed = true;
        unbind();
        purchaseListener = null;
        if (inventoryHandler != null) {
            // Passing null removes every pending post of this handler at once.
            inventoryHandler.removeCallbacksAndMessages(null);
        }
    }

    private void unbind() {
        if (serviceConnection != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                // Not bound after all.
                Log.v("ASG.Log", "IAP unbind: " + e);
            }
            serviceConnection = null;
        }
        // Cleared even when no connection existed, so connectedService fails and isReady turns
        // false afterwards.
        service = null;
    }

    /**
     * Queries the owned items and, when asked, the details of the SKUs on a worker thread; the
     * listener hears of the outcome on the caller's looper.
     *
     * @param querySkuDetails whether to read the SKU details too.
     * @param moreSkus        the SKUs whose details to read, with the owned ones.
     * @throws IAPAsyncInProgressException while another asynchronous operation runs.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, InventoryFinishedListener listener)
            throws IAPAsyncInProgressException {
        // When disposed, the method returns without throwing and the listener never hears
        // anything.
        if (disposed) {
            Log.v("ASG.Log", "IAP inventory query not started: helper disposed.");
            return;
        }
        // The busy check comes first, so a rejected call changes neither the handler nor starts a
        // thread.
        startAsyncOperation("refresh inventory");
        // A plain worker thread has no looper; results then go to the main thread instead.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        // The handler is reused while the looper stays the same. A query from another looper
        // replaces it, and dispose then clears only the newest one.
        if (inventoryHandler == null || inventoryHandler.getLooper() != looper) {
            inventoryHandler = new Handler(looper);
        }
        // The service calls block, so they run on a new thread named "IAP inventory" rather than
        // on the caller's thread.
        new Thread(new InventoryQueryTask(this, querySkuDetails, moreSkus, listener, inventoryHandler), "IAP inventory").start();
    }

    /**
     * Builds the inventory on the calling thread: the owned "inapp" items whose signature passes
     * verification and, when asked, the SKU details.
     *
     * @throws IAPException when the service fails or answers with an error.
     */
    Inventory queryInventoryInternal(boolean querySkuDetails, List<String> moreSkus) throws IAPException {
        Inventory inventory = new Inventory();
        try {
            // Any exception leaves this method without returning the inventory, so items already
            // gathered from earlier pages are dropped with it.
            queryPurchases(inventory);
            if (querySkuDetails) {
                querySkuDetails(inventory, moreSkus);
            }
        } catch (RemoteException e) {
            throw new IAPException(ERROR_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IAPException(ERROR_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inventory;
    }

    private void queryPurchases(Inventory inventory) throws RemoteException, JSONException, IAPException {
        String continuationToken = null;
        do {
            Bundle owned;
            if (MockBillingUtils.shouldSkipVerification()) {
                owned = MockBillingUtils.getOwnedItems(context, ITEM_TYPE_INAPP, context.getPackageName());
            } else {
                // The first call passes a null token; each later call passes the token from the
                // previous page.
                owned = connectedService().getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            }
            int response = getResponseCode(owned);
            if (response != 0) {
                throw new IAPException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signatures are paired by index, so lists of different sizes are rejected as
            // a whole rather than partly read.
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                throw new IAPException(ERROR_BAD_RESPONSE, "Owned items answer without matching data and signature lists.");
            }
            for (int i = 0; i < dataList.size(); i++) {
                // An item whose signature fails is only logged and left out; the query itself
                // still succeeds.
                if (verify(dataList.get(i), signatureList.get(i))) {
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
                } else {
                    Log.v("ASG.Log", "IAP purchase signature verification failed; not adding item " + i);
                }
            }
            // When the token is absent, getString returns null, which TextUtils.isEmpty treats as
            // empty and which ends the loop.
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
    }

    private void querySkuDetails(Inventory inventory, List<String> moreSkus) throws RemoteException, JSONException, IAPException {
        // Owned SKUs come first and extra SKUs are appended once each, so owned [a] with moreSkus
        // [a, b] asks for [a, b].
        ArrayList<String> skus = new ArrayList<>(inventory.getSkusOfType(ITEM_TYPE_INAPP));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        // With nothing to ask for, no call is made and the inventory holds no details.
        if (skus.isEmpty()) {
            return;
        }
        Bundle details;
        if (MockBillingUtils.shouldSkipVerification()) {
            // The mock answer ignores the skus list.
            details = MockBillingUtils.getMockSkuDetails();
        } else {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", skus);
            details = connectedService().getSkuDetails(3, context.getPackageName(), ITEM_TYPE_INAPP, query);
        }
        int response = getResponseCode(details);
        ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
        // The response code is checked before the list, so an error code wins even if a list came
        // back.
        if (response != 0) {
            throw new IAPException(response, "Error querying SKU details.");
        }
        if (detailsList == null) {
            throw new IAPException(ERROR_BAD_RESPONSE, "SKU details answer without a details list.");
        }
        for (String json : detailsList) {
            inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
        }
    }

    /**
     * Asks the billing service for the buy intent of the SKU and starts it for result; the
     * activity must pass its onActivityResult to {@link #handleActivityResult}. A refusal goes to
     * the listener at once as a failure.
     *
     * @throws IAPAsyncInProgressException while another asynchronous operation runs.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener,
                                   String developerPayload) throws IAPAsyncInProgressException {
        if (disposed) {
            Log.v("ASG.Log", "IAP purchase not started: helper disposed.");
            return;
        }
        // The busy flag stays set until handleActivityResult or failPurchase runs, so no other
        // operation can start while the purchase screen is open.
        startAsyncOperation("launchPurchaseFlow");
        Log.v("ASG.Log", "IAP constructing buy intent for " + sku);
        try {
            if (MockBillingUtils.shouldSkipVerification()) {
                Intent intent = new Intent(activity, ActivityIAPMock.class);
                intent.putExtra("com.pririlia.area.trimino.EXTRA_MOCK_SELECTED_SKU_PRODUCT_ID", sku);
                // The listener is registered before the activity starts, so a result arriving at
                // once is still matched.
                waitForPurchase(listener, requestCode);
                activity.startActivityForResult(intent, requestCode);
                return;
            }
            // The volatile field is read once into a local, so a disconnect between the null check
            // and the call cannot null it out under us.
            IInAppBillingService billing = service;
            if (billing == null) {
                failPurchase(listener, ERROR_SERVICE_NOT_CONNECTED, "Billing service not connected.");
                return;
            }
            Bundle buyIntentBundle = billing.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, developerPayload);
            int response = getResponseCode(buyIntentBundle);
            if (response != 0) {
                failPurchase(listener, response, "Unable to buy item.");
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (pendingIntent == null) {
                failPurchase(listener, ERROR_BAD_RESPONSE, "Buy intent answer without an intent.");
                return;
            }
            Log.v("ASG.Log", "IAP launching buy intent for " + sku + ", request code " + requestCode);
            // Registered before the intent is sent; the catch below undoes this if sending fails.
            waitForPurchase(listener, requestCode);
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // waitForPurchase already ran on this path, so clearing the listener stops a later
            // result with this request code from being reported a second time.
            purchaseListener = null;
            failPurchase(listener, ERROR_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            // getBuyIntent is the only call here that can throw RemoteException, and it runs
            // before waitForPurchase, so there is no pending listener to clear.
            failPurchase(listener, ERROR_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
        }
    }

    private void waitForPurchase(PurchaseFinishedListener listener, int requestCode) {
        purchaseListener = listener;
        purchaseRequestCode = requestCode;
    }

    private void failPurchase(PurchaseFinishedListener listener, int response, String message) {
        // The busy flag is released before the listener runs, so the listener may start another
        // operation from its callback.
        endAsyncOperation();
        BillingResult result = new BillingResult(response, message);
        Log.v("ASG.Log", "IAP purchase failed: " + result);
        if (listener != null && !disposed) {
            listener.onPurchaseFinished(result, null);
        }
    }

    /**
     * Reads the result of the purchase flow started by {@link #launchPurchaseFlow} and reports it
     * to its listener.
     *
     * @return false when the result is not the purchase flow's (another request code, or no flow
     * waiting), true when it was handled.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        // The request code alone is not enough: without a waiting listener even a matching code is
        // left to the caller.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        // Both are cleared before any report, so a repeated result is ignored and the listener can
        // start a new purchase inside its callback.
        endAsyncOperation();

        if (data == null) {
            report(listener, new BillingResult(ERROR_BAD_RESPONSE, "Null data in purchase result."), null);
            return true;
        }
        // getExtras may be null; getResponseCode then returns 0 and the outcome rests on
        // resultCode and the two strings.
        int response = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // A success needs RESULT_OK, response 0, both strings present, parseable data and a
        // passing signature, checked in that order.
        if (resultCode == Activity.RESULT_OK && response == 0) {
            if (purchaseData == null || signature == null) {
                report(listener, new BillingResult(ERROR_MISSING_DATA, "Purchase result without data or signature."), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
            } catch (JSONException e) {
                report(listener, new BillingResult(ERROR_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            if (!verify(purchaseData, signature)) {
                report(listener, new BillingResult(ERROR_VERIFICATION_FAILED, "Signature verification failed"), purchase);
                return true;
            }
            report(listener, new BillingResult(0, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            report(listener, new BillingResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            report(listener, new BillingResult(ERROR_USER_CANCELLED, "User canceled."), null);
        } else {
            report(listener, new BillingResult(ERROR_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response " + resultCode + "."), null);
        }
        return true;
    }

    private void report(PurchaseFinishedListener listener, BillingResult result, Purchase purchase) {
        Log.v("ASG.Log", "IAP purchase result: " + result);
        if (listener != null && !disposed) {
            listener.onPurchaseFinished(result, purchase);
        }
    }

    /**
     * Checks a purchase's signature. A key that cannot be read fails the check.
     */
    private boolean verify(String purchaseData, String signature) {
        try {
            // Each call passes the stored key, so an unreadable key fails every purchase rather
            // than just one.
            return PurchaseVerifier.verifyPurchase(publicKey, purchaseData, signature);
        } catch (IllegalArgumentException e) {
            Log.v("ASG.Log", "IAP public key unreadable; purchase not verified: " + e);
            return false;
        }
    }

    private IInAppBillingService connectedService() throws IAPException {
        // The volatile field is read once, so the returned reference cannot be nulled by a
        // concurrent disconnect after the check.
        IInAppBillingService billing = service;
        if (billing == null) {
            throw new IAPException(ERROR_SERVICE_NOT_CONNECTED, "Billing service not connected.");
        }
        return billing;
    }

    /**
     * Reads "RESPONSE_CODE", an int or a long; absent means 0.
     */
    private static int getResponseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        }
        if (code instanceof Number) {
            // Both Integer and Long are Numbers, so both are accepted; a long code is narrowed
            // with intValue.
            return ((Number) code).intValue();
        }
        Log.v("ASG.Log", "IAP unexpected type for RESPONSE_CODE: " + code.getClass().getName());
        // Any other type turns into ERROR_BAD_RESPONSE, so callers treat it as a failed answer.
        return ERROR_BAD_RESPONSE;
    }

    private synchronized void startAsyncOperation(String operation) throws IAPAsyncInProgressException {
        // Checking and setting under the same lock that endAsyncOperation uses means two threads
        // cannot both pass this test.
        if (asyncInProgress) {
            throw new IAPAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncInProgress = true;
        asyncOperation = operation;
        Log.v("ASG.Log", "IAP starting async operation: " + operation);
    }

    /**
     * Ends the running asynchronous operation, so that another one can start.
     */
    synchronized void endAsyncOperation() {
        Log.v("ASG.Log", "IAP ending async operation: " + asyncOperation);
        // Nothing checks which operation is ending; any call clears the flag.
        asyncInProgress = false;
        asyncOperation = "";
    }
}
