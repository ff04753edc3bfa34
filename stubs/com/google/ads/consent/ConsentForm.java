// Stand-in for the consent library's consent form: it loads at once and, with no UI and no user to
// agree, showing it stores and reports NON_PERSONALIZED.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {

    private final Context context;
    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
    }

    /** Loads the form: it is loaded at once. */
    public void load() {
        if (listener != null) {
            listener.onConsentFormLoaded();
        }
    }

    /** Shows the form: it opens, and closes with the non-personalised answer stored. */
    public void show() {
        if (listener != null) {
            listener.onConsentFormOpened();
        }
        // The builder's ad options are ignored, so this answer is stored even when only the
        // personalised option was offered.
        ConsentInformation.getInstance(context).store(ConsentStatus.NON_PERSONALIZED);
        if (listener != null) {
            listener.onConsentFormClosed(ConsentStatus.NON_PERSONALIZED, false);
        }
    }

    /** Builder of a consent form for a privacy policy URL. */
    public static class Builder {

        private final Context context;
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
        }

        /** Sets the listener. */
        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /** Offers the personalised-ads option. */
        public Builder withPersonalizedAdsOption() {
            return this;
        }

        /** Offers the non-personalised-ads option. */
        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        /** Builds the form. */
        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
