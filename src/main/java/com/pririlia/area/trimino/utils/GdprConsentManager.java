/*
 * Runs the Google consent SDK flow. requestConsentInfoUpdate asks for the stored status with the
 * app's publisher id, and its ConsentInfoListener may call showConsentForm. showConsentForm builds
 * a form offering personalized and non-personalized ads, keeps it in consentForm and loads it;
 * ConsentFormCallback then shows that same field once loading ends. The static helpers work
 * without an instance: one clears the stored answer, the other turns location and status into the
 * ad-request choice.
 */
package com.pririlia.area.trimino.utils;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.premium.release.R;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class GdprConsentManager {

    /**
     * Shared with ConsentFormCallback, which calls show() on it; each call to showConsentForm
     * replaces it.
     */
    ConsentForm consentForm;

    public static void resetConsent(AppCompatActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
        consentInformation.reset();
        AnalyticsLogger.logCounterEvent(activity, "ASG_GDPR_Consent_Reset");
    }

    final void showConsentForm(AppCompatActivity activity) {
        if (activity != null) {
            // A new listener is created on each call with this manager and activity, so each
            // form's callbacks reach the right activity and the consentForm field.
            consentForm = new ConsentForm.Builder(activity, getPrivacyPolicyUrl(activity))
                    .withListener(new ConsentFormCallback(this, activity))
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .build();
            consentForm.load();
        }
    }

    private URL getPrivacyPolicyUrl(AppCompatActivity activity) {
        URL privacyUrl = null;

        try {
            privacyUrl = new URL(activity.getResources()
                    .getString(R.string.fwk_privacy_policy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return privacyUrl;
    }

    public void requestConsentInfoUpdate(AppCompatActivity activity) {
        ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
        // A single-element array, because the SDK takes a list of publisher ids and here there is
        // only the one from resources.
        String[] publisherIds = {activity.getResources()
                .getString(R.string.fwk_admob_publisher_id)};

        // Check whether a given device is in the European Economic Area (EEA)
        // and initiate a request for the user's consent status.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoListener(this, activity));
    }

    /**
     * Returns false whenever isRequestLocationInEeaOrUnknown() is false, whatever the stored status. Otherwise UNKNOWN counts as
     * non-personalized, the same as NON_PERSONALIZED.
     */
    public static boolean shouldUseNonPersonalizedAds(Context context) {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);

        Log.v("ASG.Log",
                "GDPR isRequestLocationInEeaOrUnknown() = " + consentInformation.isRequestLocationInEeaOrUnknown());
        Log.v("ASG.Log", "GDPR getConsentStatus() = " + consentInformation.getConsentStatus());
        return consentInformation.isRequestLocationInEeaOrUnknown() && (consentInformation.getConsentStatus()
                .equals(ConsentStatus.NON_PERSONALIZED) || consentInformation.getConsentStatus()
                .equals(ConsentStatus.UNKNOWN));
    }
}
