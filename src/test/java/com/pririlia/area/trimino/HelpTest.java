/*
 * Robolectric tests of the help screen: each one builds ActivityHelp through its lifecycle, reads
 * its views, clicks its controls and inspects the intents recorded by the shadow activity. linkOf
 * pulls the one URLSpan out of a linked TextView so that link targets can be compared as plain
 * strings. The consent step sets a status with the form, clicks the reset text and reads
 * ConsentInformation.getInstance again to see the status cleared. The share test hands all of its
 * chooser checks to HomeTest.assertShareChooser.
 */
package com.pririlia.area.trimino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.pririlia.area.trimino.premium.release.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Fails unless the view's text carries exactly one link, so a missing or extra span is caught
     * here rather than as a wrong URL; the cast assumes the text was set as styled text.
     */
    private static String linkOf(ActivityHelp help, int id) {
        Spanned text = (Spanned) ((TextView) help.findViewById(id)).getText();
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, spans.length);
        return spans[0].getURL();
    }

    /** Name and version, other-games and privacy links, tutorial, consent reset closes help. */
    @Test
    public void helpShowsInfoLinksAndResetsConsent() {
        // setup() runs create, start and resume, so the views exist and their listeners are
        // attached before any lookup or click.
        ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class).setup().get();
        assertEquals("Area Trimino", ((TextView) help.findViewById(R.id.txtAppName)).getText().toString());
        assertEquals("v1.2.21", ((TextView) help.findViewById(R.id.txtVersionName)).getText().toString());
        assertEquals("https://play.google.com/store/apps/developer?id=PririLia", linkOf(help, R.id.tvByPririLia));
        assertEquals("https://example.com/privacy-policy", linkOf(help, R.id.tvAboutPrivacyPolicy));

        help.findViewById(R.id.btnTutorial).performClick();
        // The click only records the start; getNextStartedActivity pops it, so each started intent
        // is seen once.
        Intent tutorial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tutorial.getAction());
        assertEquals(help.getString(R.string.fwk_url_tutorial), tutorial.getDataString());

        // Showing the form puts a status other than UNKNOWN in place, which gives the reset click
        // something to clear.
        new ConsentForm.Builder(help, null).build().show();
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(help).getConsentStatus());
        help.findViewById(R.id.tvResetPrivacyConsent).performClick();
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(help).getConsentStatus());
        // Resetting consent also finishes the help screen.
        assertTrue(help.isFinishing());
    }

    /** Share on help starts a chooser with the screenshot and the store link. */
    @Test
    public void shareFromHelp() throws Exception {
        ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class).setup().get();
        help.findViewById(R.id.btnShare).performClick();
        HomeTest.assertShareChooser(shadowOf(help).getNextStartedActivity());
    }
}
