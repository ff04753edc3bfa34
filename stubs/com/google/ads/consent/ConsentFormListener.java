// Stand-in for the consent library's form listener: subclasses override the events they need.
package com.google.ads.consent;

public abstract class ConsentFormListener {

    /** The form loaded. */
    public void onConsentFormLoaded() {
    }

    /** The form closed with the user's answer. */
    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    /** The form failed. */
    public void onConsentFormError(String errorDescription) {
    }

    /** The form opened. */
    public void onConsentFormOpened() {
    }
}
