/*
 * Runs an inventory query and hands the result to a Handler: an IAPException becomes the error
 * result, the helper's async operation is ended, and an InventoryResultRunnable is posted unless
 * the helper is disposed or no listener was given.
 */
package com.pririlia.area.trimino.utils.iap;

import android.os.Handler;

import java.util.List;

class InventoryQueryTask implements Runnable {

    final IAPHelper helper;
    final boolean querySkuDetails;
    final List skus;
    final IAPHelper.InventoryFinishedListener listener;
    final Handler handler;

    InventoryQueryTask(IAPHelper helper, boolean queryDetails, List skus, IAPHelper.InventoryFinishedListener listener, Handler handler) {
        this.helper = helper;
        querySkuDetails = queryDetails;
        this.skus = skus;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        BillingResult result = new BillingResult(0, "Inventory refresh successful.");
        Inventory inventory = null;
        try {
            inventory = helper.queryInventoryInternal(querySkuDetails, skus);
        } catch (IAPException ex) {
            result = ex.getError();
        }

        // Runs whether or not the query threw, since the exception is caught above.
        helper.endAsyncOperation();

        // Notify the listener.
        if (!helper.disposed && listener != null) handler.post(new InventoryResultRunnable(this, result, inventory));
    }
}
