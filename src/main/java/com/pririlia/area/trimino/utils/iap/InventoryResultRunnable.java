/*
 * Delivers a finished query to the task's listener on the Handler's thread; inventory is null when
 * the query threw.
 */
package com.pririlia.area.trimino.utils.iap;

class InventoryResultRunnable implements Runnable {

    final InventoryQueryTask parent;
    final BillingResult result;
    final Inventory inventory;

    InventoryResultRunnable(InventoryQueryTask parent, BillingResult result, Inventory inventory) {
        this.parent = parent;
        this.result = result;
        this.inventory = inventory;
    }

    @Override
    public void run() {
        parent.listener.onInventoryQueried(result, inventory);
    }

}
