/*
 * Builds the help screen: app name and version, an HTML sentence about other games, a tutorial
 * button, the privacy policy link and, for users in the EEA or at an unknown location, a link to
 * reset ad consent. Three listener classes split the clicks. One handles the header buttons (back
 * and share), one the tutorial button, and one the two text views, which either reset consent or
 * log an analytics counter. Resetting consent closes this screen right after the reset call.
 */
package com.pririlia.area.trimino;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.AnalyticsLogger;
import com.pririlia.area.trimino.utils.AppUtils;
import com.pririlia.area.trimino.utils.BitmapUtils;
import com.pririlia.area.trimino.utils.GdprConsentManager;
import com.pririlia.area.trimino.utils.ShareHelper;
import com.google.ads.consent.ConsentInformation;

/**
 * Help window: app information, tutorial, privacy policy and consent reset
 */
public class ActivityHelp extends AppCompatActivity {

    int tapCount = 0;

    private void exitActivity() {
        finish();
    }

    // ========= Activity Overrides =========
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        ImageButton btnCart = findViewById(R.id.btnCart);
        ImageButton btnHelp = findViewById(R.id.btnHelp);
        ImageButton btnHighScores = findViewById(R.id.btnHighScores);
        ImageButton btnShare = findViewById(R.id.btnShare);

        // Only back and share stay visible. The help button still gets a listener, but its branch
        // does nothing.
        btnCart.setVisibility(View.INVISIBLE);
        btnHelp.setVisibility(View.INVISIBLE);
        btnHighScores.setVisibility(View.INVISIBLE);

        btnBack.setOnClickListener(new HeaderClickListener());
        btnHelp.setOnClickListener(new HeaderClickListener());  // Already in help
        btnShare.setOnClickListener(new HeaderClickListener());

        TextView appName = (TextView) findViewById(R.id.txtAppName);
        appName.setText(getResources().getString(R.string.app_name));
        TextView versionName = (TextView) findViewById(R.id.txtVersionName);
        versionName.setText("v1.2.21");

        // OTHER APPS MORE / PLUS D'AUTRES JEUX:
        TextView tvOtherAppsMore = (TextView) findViewById(R.id.tvByPririLia);
        // The sentence is assembled from several string resources, with the developer's store URL
        // spliced in after the prefix, then parsed as HTML so its links render.
        tvOtherAppsMore.setText(AppUtils.formatHtml(
                getResources().getString(R.string.fwk_other_games_from_pririlia_prefix) +
                ShareHelper.getDeveloperUrl(this) +
                getResources().getString(R.string.fwk_other_games_from_pririlia_middle) +
                getResources().getString(R.string.fwk_other_games_from_pririlia_text) +
                getResources().getString(R.string.fwk_other_games_from_pririlia_suffix))
        );
        // LinkMovementMethod makes the HTML links open when tapped. The click listener set next
        // also receives the tap, so it is counted as an analytics event.
        tvOtherAppsMore.setMovementMethod(LinkMovementMethod.getInstance());
        tvOtherAppsMore.setOnClickListener(new ConsentAndLinkClickListener());

        // TUTORIAL
        Button btnTutorial = (Button) findViewById(R.id.btnTutorial);
        btnTutorial.setOnClickListener(new TutorialClickListener());

        // PRIVACY POLICY
        TextView privacyPolicy = (TextView) findViewById(R.id.tvAboutPrivacyPolicy);
        privacyPolicy.setText(AppUtils.formatHtml(
                getResources().getString(R.string.fwk_about_privacy_policy))
        );
        // The policy text has no click listener, so its links are handled only by the movement
        // method.
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        // RESET GDPR EU-CONSENT
        TextView resetConsent = (TextView) findViewById(R.id.tvResetPrivacyConsent);
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        Log.v("ASG.Log", "GDPR isRequestLocationInEeaOrUnknown() = "
                + consentInformation.isRequestLocationInEeaOrUnknown());
        // The reset link is active only when the consent library reports the request location as
        // in the EEA or unknown. Elsewhere it is made INVISIBLE, which keeps its space in the
        // layout but hides it.
        if (consentInformation.isRequestLocationInEeaOrUnknown()) {
            resetConsent.setOnClickListener(new ConsentAndLinkClickListener());
        } else {
            resetConsent.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.applyWindowSettings(getWindow());
        // An empty suffix is passed for sharing-time logging here.
        ShareHelper.logSharingTime(this, "");
    }

    private class HeaderClickListener implements View.OnClickListener {
        public void onClick(View view) {
            if (view.getId() == R.id.btnBack) {
                exitActivity();
            } else if (view.getId() == R.id.btnHelp) {  // Already in help

            } else if (view.getId() == R.id.btnShare) {
                // The pressed highlight is cleared before the screen is captured, so the shared
                // image shows the button in its normal state.
                view.setPressed(false);
                Bitmap image = BitmapUtils.captureScreen(ActivityHelp.this);
                // The screenshot goes to ShareHelper with the same referrer fragment that the home
                // and high scores screens append.
                ShareHelper.share(ActivityHelp.this, image,
                        "&referrer=utm_source%3DAppAreaTrimino%26utm_campaign%3DShare");
            }
        }
    }

    private class TutorialClickListener implements View.OnClickListener {
        public void onClick(View view) {
            if (view.getId() == R.id.btnTutorial) {
                ShareHelper.showTutorial(ActivityHelp.this);
            }
        }
    }

    private class ConsentAndLinkClickListener implements View.OnClickListener {
        public void onClick(View view) {
            if (view.getId() == R.id.tvResetPrivacyConsent) {
                GdprConsentManager.resetConsent(ActivityHelp.this);
                // Once consent is reset, this screen finishes and control returns to whichever
                // screen opened it.
                exitActivity();
            } else if (view.getId() == R.id.tvByPririLia) {
                AnalyticsLogger.logCounterEvent(ActivityHelp.this, "ASG_OtherAppsLinkFHe");
            }
        }
    }
}
