/*
 * Runs the high scores screen and keeps its Google Play Games sign-in controls in step with the
 * account. Sign-in starts with startActivityForResult under SIGN_IN_REQUEST_CODE and ends in
 * onActivityResult. A success switches the controls to the signed-in state and may submit a score
 * through ScoreBoardBinder. A failure clears leaderboardId and shows an error dialog. Each
 * onResume checks the last signed-in account for the games scopes, so the sign-in and sign-out
 * controls and the leaderboard icons match the current state. The activity hands itself to
 * ScoreBoardBinder, and leaderboardId is exposed through a getter and a setter.
 */
package com.pririlia.area.trimino;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.gamemenu.ScoreBoardBinder;
import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.AnalyticsLogger;
import com.pririlia.area.trimino.utils.AppUtils;
import com.pririlia.area.trimino.utils.BitmapUtils;
import com.pririlia.area.trimino.utils.ShareHelper;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;

/**
 * High scores screen with Google sign-in and sharing
 */
public class ActivityHighScores extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * This code links the intent launched in startSignIn to the result handled in
     * onActivityResult. Results with any other request code are ignored there.
     */
    private int SIGN_IN_REQUEST_CODE = 1973;
    /**
     * Null until setLeaderboardId is called; after a sign-in result a score is submitted only when
     * this is non-null.
     */
    private String leaderboardId = null;

    private void exitActivity() {
        finish();
    }

    //============================ Google Play ============================
    private void signOutGoogle() {
        // Sign-out builds its client from the same DEFAULT_GAMES_SIGN_IN options used for sign-in.
        // Its completion is reported to a HighScoresCompleteListener registered against this
        // activity.
        GoogleSignInClient signInClient = GoogleSignIn.getClient(
                this,
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        signInClient.signOut()
                .addOnCompleteListener(this, new HighScoresCompleteListener(this));
    }

    /**
     * If a non-null id is set before a sign-in finishes, a successful result submits the
     * leaderboard score. A failed result resets the id to null.
     */
    public void setLeaderboardId(String leaderboardId) {
        this.leaderboardId = leaderboardId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == SIGN_IN_REQUEST_CODE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (result.isSuccess()) {
                AnalyticsLogger.logCounterEvent(this, "ASG_Google_Signed_In_from_HS");
                // On this branch the buttons switch to the signed-in state, and the score is
                // submitted only if a leaderboard id was set beforehand.
                updateSignInButtons(true);
                if (leaderboardId != null) {
                    ScoreBoardBinder.submitLeaderboardScore(this);
                }
            } else {
                // Sign-in failed or cancelled
                setLeaderboardId(null);
                String message = result.getStatus().getStatusMessage();
                // A null or empty status message is replaced with the generic try-again string, so
                // the dialog never shows blank text.
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.fwk_please_try_again_later);
                }

                // Show the error
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(message);
                // The OK button has no listener; it only dismisses the dialog.
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // After a sign-out request, the controls switch to the signed-out state at once, without
        // waiting for the sign-out task to complete.
        if (v.getId() == R.id.signInButton) {
            // start the asynchronous sign in flow
            startSignIn();
        } else if (v.getId() == R.id.tvGoogleSignOut) {
            // sign out.
            signOutGoogle();

            // show sign-in button, hide the sign-out buttons
            updateSignInButtons(false);
        }
    }

    // ========= Activity Overrides =========
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_scores);

        ImageButton btnExit = findViewById(R.id.btnExit);
        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        ImageButton btnHelp = (ImageButton) findViewById(R.id.btnHelp);
        ImageButton btnCart = (ImageButton) findViewById(R.id.btnCart);
        ImageButton btnHighScores = (ImageButton) findViewById(R.id.btnHighScores);
        ImageButton btnShare = (ImageButton) findViewById(R.id.btnShare);

        SignInButton btnGoogleSignIn = findViewById(R.id.signInButton);
        TextView tvGoogleSignOut = findViewById(R.id.tvGoogleSignOut);

        // Back takes the place of exit here. Help, cart and high scores are hidden, which leaves
        // only back and share in the header.
        btnExit.setVisibility(View.INVISIBLE);
        btnBack.setVisibility(View.VISIBLE);
        btnHelp.setVisibility(View.INVISIBLE);
        btnCart.setVisibility(View.INVISIBLE);
        btnHighScores.setVisibility(View.INVISIBLE);

        btnShare.setOnClickListener(new ShareBackClickListener());
        btnBack.setOnClickListener(new ShareBackClickListener());

        // Google button:
        btnGoogleSignIn.setOnClickListener(this);
        tvGoogleSignOut.setOnClickListener(this);

        // The binder is created last, after the views and listeners are in place. It receives this
        // activity and is not stored.
        new ScoreBoardBinder(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.applyWindowSettings(getWindow());
        ShareHelper.logSharingTime(this, "");

        // Check for existing sign in, if not present set button to "sign in" state.
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);

        // The controls follow whether the last signed-in account already grants the games scopes,
        // so a sign-in or sign-out made elsewhere shows here on the next resume.
        if (GoogleSignIn.hasPermissions(googleSignInAccount, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN.getScopeArray())) {
            updateSignInButtons(true);
        } else {
            updateSignInButtons(false);
        }
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public void startSignIn() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        startActivityForResult(signInClient.getSignInIntent(), SIGN_IN_REQUEST_CODE);
    }

    /**
     * Besides switching which of the two controls is visible, this swaps the leaderboard icons:
     * the normal icon when connected, the disabled-but-clickable one when not.
     */
    private void updateSignInButtons(boolean connected) {
        if (connected) {
            findViewById(R.id.signInButton).setVisibility(View.INVISIBLE);
            findViewById(R.id.tvGoogleSignOut).setVisibility(View.VISIBLE);
            ScoreBoardBinder.setLeaderboardIcons(this, R.drawable.fwk_material_icon_leaderboard);
        } else {
            findViewById(R.id.signInButton).setVisibility(View.VISIBLE);
            findViewById(R.id.tvGoogleSignOut).setVisibility(View.INVISIBLE);
            ScoreBoardBinder.setLeaderboardIcons(this, R.drawable.fwk_material_icon_leaderboard_disabled_clickable);
        }
    }

    private class ShareBackClickListener implements View.OnClickListener {
        public void onClick(View view) {
            if (view.getId() == R.id.btnBack) {
                exitActivity();
            } else if (view.getId() == R.id.btnShare) {
                view.setPressed(false);
                Bitmap image = BitmapUtils.captureScreen(ActivityHighScores.this);
                ShareHelper.share(ActivityHighScores.this, image,
                        "&referrer=utm_source%3DAppAreaTrimino%26utm_campaign%3DShare");
            }
        }
    }
}
