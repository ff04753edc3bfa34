// Stand-in for the consent library's consent information: the status is kept in the app's
// preferences; the location cannot be known here, so it counts as in the EEA or unknown.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {

    private static final String PREFERENCES_NAME = "consent_stand_in";
    private static final String KEY_STATUS = "consent_status";

    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /** The stored status, UNKNOWN until one is set. */
    public ConsentStatus getConsentStatus() {
        String status = preferences.getString(KEY_STATUS, null);
        return status == null ? ConsentStatus.UNKNOWN : ConsentStatus.valueOf(status);
    }

    /** Whether the request comes from the EEA or from an unknown location: always so here. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    /** Resets the stored status to UNKNOWN. */
    public void reset() {
        preferences.edit().remove(KEY_STATUS).apply();
    }

    /** Requests the status: reports the stored one at once. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Answers before returning and never reports a failure, with the publisher ids ignored,
        // unlike the library, which asks its server and can fail.
        listener.onConsentInfoUpdated(getConsentStatus());
    }

    void store(ConsentStatus status) {
        preferences.edit().putString(KEY_STATUS, status.name()).apply();
    }
}
