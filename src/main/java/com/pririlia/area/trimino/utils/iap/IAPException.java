/*
 * Carries a BillingResult as a checked exception, with the exception message taken from it.
 */
package com.pririlia.area.trimino.utils.iap;

public class IAPException extends Exception {
    BillingResult error;

    public IAPException(BillingResult error) {
        this(error, null);
    }

    public IAPException(BillingResult error, Exception inner) {
        // error must be non-null, because getMessage is called on it before the field is set.
        super(error.getMessage(), inner);
        this.error = error;
    }

    public IAPException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public IAPException(int response, String message, Exception inner) {
        this(new BillingResult(response, message), inner);
    }

    public BillingResult getError() {
        return error;
    }
}
