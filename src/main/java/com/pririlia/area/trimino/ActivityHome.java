/*
 * Runs the home screen. On creation it logs the installer package to Firebase Analytics and
 * records the premium flags. It then finishes at once if it is not the task root; otherwise it
 * sets up ads, billing through IAPHelper, GDPR consent for installs that are not premium, and the
 * home buttons through HomeScreenBinder. Each resume refreshes the resume button and tries a
 * silent Google Play Games sign-in. Leaving through back or the exit button goes through the
 * rating flow, which shows a two- or three-button dialog or finishes directly. This activity owns
 * the IAPHelper and the purchase receiver and releases both in onDestroy.
 */
package com.pririlia.area.trimino;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.gamemenu.HomeScreenBinder;
import com.pririlia.area.trimino.gamemenu.IapInitializer;
import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.AppUtils;
import com.pririlia.area.trimino.utils.BitmapUtils;
import com.pririlia.area.trimino.utils.DialogHelper;
import com.pririlia.area.trimino.utils.GdprConsentManager;
import com.pririlia.area.trimino.utils.RateMeManager;
import com.pririlia.area.trimino.utils.ShareHelper;
import com.pririlia.area.trimino.utils.UnlockPreferences;
import com.pririlia.area.trimino.utils.iap.IAPHelper;
import com.pririlia.area.trimino.utils.iap.PurchaseReceiver;
import com.pririlia.area.trimino.utils.iap.PurchaseVerifier;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The home page
 * Offers buttons to go to other menu pages
 * Runs the dialog to rate the app
 */
public class ActivityHome extends AppCompatActivity {

    // ========  Google Play Billing  ========
    private IAPHelper iapHelper;

    // Receives the purchase broadcasts
    private PurchaseReceiver purchaseReceiver;

    //============================ Google Play Services ============================

    private void silentSignIn() {
        // This runs on every resume but starts a silent sign-in only when the last account lacks
        // the games scopes. A user who is already signed in triggers no sign-in request.
        GoogleSignInOptions signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;

        // Sign in silently only when not already signed in with the needed scopes
        if (!GoogleSignIn.hasPermissions(
                GoogleSignIn.getLastSignedInAccount(this), signInOptions.getScopeArray())) {

            GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
            // The completion listener is registered against this activity and also receives the
            // activity itself.
            signInClient.silentSignIn().addOnCompleteListener(this, new SilentSignInListener(this));
        }
    }

    final void exitApp() {
        // The rate-me icon counter goes up each time the app is left through this method, before
        // the activity finishes.
        RateMeManager.incrementRateMeIconCounter(this);
        finish();
    }

    private void showRateDialogOrExit() {
        if (RateMeManager.shouldAskForRating(this)) {
            // Launch the rating dialog
            final HomeDialogListener laterListener = new HomeDialogListener(this);
            final HomeDialogRewardListener neverListener = new HomeDialogRewardListener(this);
            final HomeDialogPopupListener rateListener = new HomeDialogPopupListener(this);

            // The popup counter is increased before shouldShowRateMePopup runs, so that check sees
            // a count that includes this dialog.
            RateMeManager.incrementRateMePopupCounter(this);
            // The three-button variant wires "never" to HomeDialogRewardListener. The two-button
            // variant passes 0 and null in the never slots, so only later and yes appear.
            if (RateMeManager.shouldShowRateMePopup(this)) {

                // Three buttons, with popup
                DialogHelper.showDialog(this,
                        R.string.fwk_rate_me_pop_up_tittle,
                        R.drawable.game_icon_256,
                        R.string.fwk_label_do_you_want_rate_now,
                        R.string.fwk_button_never,
                        R.string.fwk_button_later,
                        R.string.fwk_button_yes,
                        neverListener, laterListener,
                        rateListener, false);
            } else {
                // Only two buttons
                DialogHelper.showDialog(this,
                        R.string.fwk_rate_me_pop_up_tittle,
                        R.drawable.game_icon_256,
                        R.string.fwk_label_do_you_want_rate_now, 0,
                        R.string.fwk_button_later,
                        R.string.fwk_button_yes,
                        null, laterListener,
                        rateListener, false);
            }
        } else {
            exitApp();
        }
    }

    // ========= Activity Overrides =========
    @Override
    public void onBackPressed() {
        // Back on the home screen works exactly like the exit button and goes through the rating
        // check.
        showRateDialogOrExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The installer check and the two preference writes run before the task-root test, so they
        // also happen for an instance that finishes immediately.
        checkInstallerPackage(); // For Firebase Analytics

        // Every creation of this activity records the premium flavor and marks all grid sizes as
        // unlocked.
        UnlockPreferences.setOrWasPremiumFlavor(this);
        UnlockPreferences.setAllGridSizesUnlocked(this, true);

        // Make sure this is the root Activity and not something launched from a deep link
        if (!isTaskRoot()) {
            // Android launched another instance of the root activity into an existing task
            // so just quietly finish and go away, don't show the game screen
            finish();
            // Returning here skips setContentView and billing setup, so iapHelper stays null;
            // onDestroy checks for that.
            return;
        } else {
            MobileAds.initialize(
                    this, new AdsInitListener(this));
        }

        setContentView(R.layout.activity_home);

        ImageButton btnExit = (ImageButton) findViewById(R.id.btnExit);
        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);

        ImageButton btnCart = (ImageButton) findViewById(R.id.btnCart);
        ImageButton btnHighScores = (ImageButton) findViewById(R.id.btnHighScores);
        ImageButton btnHelp = (ImageButton) findViewById(R.id.btnHelp);
        ImageButton btnShare = (ImageButton) findViewById(R.id.btnShare);

        btnExit.setVisibility(View.VISIBLE);  btnBack.setVisibility(View.INVISIBLE);

        btnExit.setOnClickListener(new HomeButtonClickListener());
        btnCart.setOnClickListener(new HomeButtonClickListener());
        btnHighScores.setOnClickListener(new HomeButtonClickListener());
        btnHelp.setOnClickListener(new HomeButtonClickListener());
        btnShare.setOnClickListener(new HomeButtonClickListener());

        iapHelper = new IAPHelper(this, PurchaseVerifier.getPublicKeyString());
        // IAPHelper is built with the verifier's public key string and exists before
        // IapInitializer.startSetup is called with this activity.
        IapInitializer.startSetup(this);

        // The consent update is requested only when the premium flag, written earlier in this
        // method, reports neither current nor past premium.
        if (!UnlockPreferences.isOrWasPremiumFlavor(this)) {
            GdprConsentManager gdprConsent = new GdprConsentManager();
            gdprConsent.requestConsentInfoUpdate(this);
        }

        new HomeScreenBinder(this);
    }

    @Override
    public void onDestroy() {
        // The receiver is handed in through setPurchaseReceiver and is unregistered only if one
        // was set.
        if (purchaseReceiver != null) {
            this.unregisterReceiver(purchaseReceiver);
        }

        if (iapHelper != null) {
            // The billing helper is disposed of and nulled before super.onDestroy runs.
            iapHelper.dispose();
            iapHelper = null;
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {  // i.e., init the Home Screen
        super.onResume();
        Log.v("ASG.Log", "Activity Home onResume()");
        AppUtils.applyWindowSettings(getWindow());
        ShareHelper.logSharingTime(this, "");
        HomeScreenBinder.updateResumeButton(this);
        silentSignIn();
    }

    public void checkInstallerPackage() {
        try {
            String installerPackage = getPackageManager().getInstallerPackageName(getPackageName());
            // When no installer is recorded, the platform returns null. The literal string "null"
            // is logged instead, so the event parameter is always present.
            if (installerPackage == null) {
                installerPackage = "null";
            }
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

            Bundle bundle = new Bundle();
            bundle.putString("checkout_option", installerPackage);
            firebaseAnalytics.logEvent("checkout_progress", bundle);

            Log.v("ASG.Log.Analytics", "checkout_progress: " + installerPackage);
        } catch(Throwable e) {
            Log.v("ASG.Log", "Exception during checkInstallerPackageName()");
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public IAPHelper getIapHelper() {
        return iapHelper;
    }

    public void setPurchaseReceiver(PurchaseReceiver purchaseReceiver) {
        this.purchaseReceiver = purchaseReceiver;
    }

    private class HomeButtonClickListener implements View.OnClickListener {
        public void onClick(View view) {

            if (view.getId() == R.id.btnExit) {
                showRateDialogOrExit();

            } else if (view.getId() == R.id.btnCart) {
                Intent intent = new Intent(ActivityHome.this, ActivityPurchase.class);
                startActivity(intent);

            } else if (view.getId() == R.id.btnHighScores) {
                Intent intent = new Intent(ActivityHome.this, ActivityHighScores.class);
                startActivity(intent);

            } else if (view.getId() == R.id.btnHelp) {
                Intent intent = new Intent(ActivityHome.this, ActivityHelp.class);
                startActivity(intent);

            } else if (view.getId() == R.id.btnShare) {
                // The pressed highlight is cleared before the screen is captured, so the shared
                // image shows the button in its normal state.
                view.setPressed(false);
                Bitmap image = BitmapUtils.captureScreen(ActivityHome.this);
                ShareHelper.share(ActivityHome.this, image,
                        "&referrer=utm_source%3DAppAreaTrimino%26utm_campaign%3DShare");
            }
        }
    }
}
