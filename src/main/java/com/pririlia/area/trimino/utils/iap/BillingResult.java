/*
 * Immutable outcome handed to IAPHelper's listeners. Only the code decides success, so the message
 * only reaches logs and toString.
 */
package com.pririlia.area.trimino.utils.iap;

/**
 * Part of the In-App Billing helper classes.
 * <p>
 * The outcome of a billing operation: a response code (0 for success; the billing service's codes
 * are positive, the helper's own are negative) and a message for the logs.
 */
public class BillingResult {

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    /** Only response 0 is a success. */
    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // For example: "BillingResult: User canceled. (response -1005)".
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
