package com.pririlia.area.trimino.utils;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * Receives the consent status lookup and decides whether the consent form must be shown.
 */
class ConsentInfoListener implements ConsentInfoUpdateListener {

    final GdprConsentManager gdprManager;
    final AppCompatActivity activity;

    ConsentInfoListener(GdprConsentManager gdprManager, AppCompatActivity activity) {
        this.gdprManager = gdprManager;
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        // No form is built for an activity that is already closing.
        if (activity.isFinishing()) {
            return;
        }
        // User's consent status successfully updated.
        Log.v("ASG.Log", "GDPR: Consent Info retrieved.");
        // The form is shown only when isRequestLocationInEeaOrUnknown() holds and the status is still UNKNOWN. A stored
        // PERSONALIZED or NON_PERSONALIZED answer skips it.
        Log.v("ASG.Log", "GDPR: ConsentStatus = " + consentStatus);

        // Check to see if the form should be presented.
        if (ConsentInformation.getInstance(activity)
                .isRequestLocationInEeaOrUnknown() && consentStatus == ConsentStatus.UNKNOWN) {
            Log.v("ASG.Log", "GDPR: isRequestLocationInEeaOrUnknown AND ConsentStatus.UNKNOWN");
            // Consent form should be presented.
            Log.v("ASG.Log", "GDPR: displayConsentForm");
            gdprManager.showConsentForm(activity);
        }
    }

    /**
     * Failure is only logged: no form is shown and no retry is made.
     */
    @Override
    public void onFailedToUpdateConsentInfo(String errorDescription) {
        // User's consent status failed to update.
        Log.v("ASG.Log", "GDPR FailedToUpdateConsentInfo. Error = " + errorDescription);
    }
}
