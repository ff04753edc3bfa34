// Stand-in for the consent library's status-update listener.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {

    /** The status was updated. */
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    /** The update failed. */
    void onFailedToUpdateConsentInfo(String errorDescription);
}
