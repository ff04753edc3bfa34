// Stand-in for the Crashlytics crash reporter: a reported exception goes to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        // Nothing is queued for upload, unlike Crashlytics.
        Log.e(TAG, "Non-fatal exception reported", throwable);
    }
}
