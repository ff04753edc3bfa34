/*
 * Reacts to consent-form events for a GdprConsentManager and the activity that asked for the form.
 * Once the form loads it shows the ConsentForm held by the manager, and when the form closes it
 * counts the chosen status in analytics. Both steps are dropped if the activity is already
 * finishing.
 */
package com.pririlia.area.trimino.utils;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.ActivityPurchase;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

class ConsentFormCallback extends ConsentFormListener {

    final GdprConsentManager gdprManager;
    final AppCompatActivity activity;

    ConsentFormCallback(GdprConsentManager gdprManager, AppCompatActivity activity) {
        this.gdprManager = gdprManager;
        this.activity = activity;
    }

    @Override
    public void onConsentFormLoaded() {
        // Consent form loaded successfully.
        if (activity.isFinishing()) {
            return;
        }
        // Reads the manager's consentForm field, which showConsentForm assigns before calling
        // load(), so the form shown is the one that just loaded.
        gdprManager.consentForm.show();
    }

    @Override
    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
        if (activity.isFinishing()) {
            return;
        }
        Log.v("ASG.Log", "GDPR ConsentStatus = " + consentStatus);
        Log.v("ASG.Log", "GDPR userPrefersAdFree = " + userPrefersAdFree);
        // Consent form dismissed.
        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
            AnalyticsLogger.logCounterEvent(activity, "ASG_GDPR_Consent_PA");
            // Only a PERSONALIZED answer re-runs onResume, and only on ActivityPurchase.
            // NON_PERSONALIZED is only counted, and any other status is neither counted nor acted
            // on.
            if (activity instanceof ActivityPurchase) {
                ((ActivityPurchase) activity).onResume();
            }
        } else if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
            AnalyticsLogger.logCounterEvent(activity, "ASG_GDPR_Consent_NPA");
        }
    }

    @Override
    public void onConsentFormError(String errorDescription) {
        // Consent form error.
        Log.v("ASG.Log", "GDPR Error = " + errorDescription);
    }

    @Override
    public void onConsentFormOpened() {
    }
}
