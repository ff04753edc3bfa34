// Stand-in for the Play services call status: only its message is read.
package com.google.android.gms.common.api;

public class Status {

    private final String message;

    public Status(String message) {
        this.message = message;
    }

    /** The status message. */
    public String getStatusMessage() {
        return message;
    }
}
