/*
 * Runs one game screen. It restores or creates the game state, attaches it to the drawing surface,
 * and drives pause and resume, game over, back handling, ads and leaderboard sign-in around that
 * state. In timer mode, resumeGame starts a GameTimerThread on the state and pauseGame marks it
 * paused; onStop interrupts the thread and saveGameState writes the state as JSON into
 * preferences. onCreate reads that JSON back once when the launching Intent asks to resume, then
 * clears it, while recreation carries the state through the instance Bundle as a Parcelable.
 * Leaving the result screen goes through goThroughInterstitialAd, which stores pendingAction so
 * that proceedAfterInterstitial, called directly or from the ad's close listener, either starts
 * the next game or goes home.
 */
package com.pririlia.area.trimino;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.game.GameScreenHelper;
import com.pririlia.area.trimino.game.GameSurfaceView;
import com.pririlia.area.trimino.model.GameState;
import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.AdManager;
import com.pririlia.area.trimino.utils.AnalyticsLogger;
import com.pririlia.area.trimino.utils.AppUtils;
import com.pririlia.area.trimino.utils.DialogHelper;
import com.pririlia.area.trimino.utils.EnhanceGameButtonHelper;
import com.pririlia.area.trimino.utils.GameTimerThread;
import com.pririlia.area.trimino.utils.HighScoreManager;
import com.pririlia.area.trimino.utils.RewardedVideoListener;
import com.pririlia.area.trimino.utils.RewardedVideoManager;
import com.pririlia.area.trimino.utils.ShareHelper;
import com.pririlia.area.trimino.utils.UnlockPreferences;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.games.Games;
import com.google.gson.Gson;

// ------------------------------ FIELDS ------------------------------

public class ActivityGame extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared game state passed to the surface view and the timer thread and read by every status
     * check here. It is set in onCreate on a fresh start or in onRestoreInstanceState after
     * recreation, and onDestroy clears it.
     */
    private GameState gameBean;
    private GameSurfaceView gameView;
    /**
     * At most one timer thread is started at a time: resumeGame creates a new one only when this
     * is null or no longer alive, and onStop interrupts it.
     */
    private GameTimerThread timerThread = null;

    // Ad-related.
    private InterstitialAd interstitialAd;
    /**
     * Created only by startRewardedAdFlow, so onPause, onDestroy and the ad callbacks all check it
     * for null before use.
     */
    private RewardedVideoManager rewardedVideoManager;
    /**
     * Wall-clock millis of the last banner request. At 0, the first setupAdBanners call always
     * passes its wait check, since the current time minus 0 is far above either wait value.
     */
    private long lastBannerRequestTime = 0;
    /**
     * Milliseconds required between banner requests. BannerAdListener sets 70000 after a load and
     * 5000 after a failure, so a failed banner may be requested again sooner.
     */
    private int minimumBannerWaitTime = 70000;
    /**
     * Tells proceedAfterInterstitial what to do once the interstitial step ends: "REPLAY" starts
     * the next game, and any other value, including this default, goes home.
     */
    private String pendingAction = "BACK";
    /**
     * Row of AdConfig.adPackages used for the rotating fallback banner. onCreate picks it at
     * random and never picks 0, because row 0 is the non-rotating fallback.
     */
    public int backgroundIndex = 1;

    /**
     * Request code that lets onActivityResult recognise the result of the intent launched by
     * startSignIn.
     */
    private int signInRequestCode = 1977;
    /**
     * Leaderboard chosen by the result screen's leaderboard button. While it is non-null after a
     * sign-in round trip, onActivityResult calls submitScore; a failed sign-in resets it to null.
     */
    private String leaderboardId = null;

// --------------------- GETTER / SETTER METHODS ---------------------

    public GameState getGameBean() {
        return gameBean;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public void setLeaderboardId(String leaderboardId) {
        this.leaderboardId = leaderboardId;
    }

// ------------------------ CANONICAL METHODS ------------------------

    @Override
    public void onResume() {
        // Puts the game back into the right state each time the activity comes to the front: game
        // over shows the result layer again, a paused timer game stays paused, and anything else
        // resumes.
        super.onResume();

        Log.v("ASG.Log", "Begin of ActivityGame.onResume " + "tag onRewarded");

        AppUtils.applyWindowSettings(getWindow());

        // Make sure the "watching video" message is hidden.
        GameScreenHelper.setRewardedAdLoadingVisibility(this, View.INVISIBLE);

        ShareHelper.logSharingTime(this, "");

        // The helper is built only for the work its constructor does with this activity; the
        // instance is not kept.
        new GameScreenHelper(this);
        GameScreenHelper.hideTimerProgress(this);

        ProgressBar progress = (ProgressBar) findViewById(R.id.progressBarTimer);

        // Guards against a layout without the timer bar and a game not yet set up; the bar is
        // restored from gameBean.getStartX().
        if (progress != null && gameBean != null) {
            progress.setProgress(gameBean.getStartX());
        }

        if (gameBean != null && gameBean.getStatus().equalsIgnoreCase("GAME_OVER")) {
            showGameOver();
        }
        else {
            // Outside timer mode both branches end in resumeGame, which then only refreshes the
            // hint and undo buttons.
            if (getIntent().getBooleanExtra("com.pririlia.area.trimino.EXTRA_TIMER_MODE", false)) {
                // onPause always calls pauseGame, so a timer game that is not over comes back here
                // as PAUSED. It reappears paused with the resume buttons instead of restarting the
                // clock on its own.
                if (gameBean != null && gameBean.getStatus().equalsIgnoreCase("PAUSED")) {
                    pauseGame();
                }
                else {
                    resumeGame();
                }
            }
            else {
                resumeGame();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the screen and wires its buttons and ads. On a fresh start only, it loads or
        // clears the saved JSON game before attaching the state to the surface view; after
        // recreation, onRestoreInstanceState supplies the state instead.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);

        // Registers the Pause action bar buttons.
        ImageButton ibPause = (ImageButton) findViewById(R.id.btnPause);
        ImageButton ibResume = (ImageButton) findViewById(R.id.btnResume);
        ImageButton ibBigResume = (ImageButton) findViewById(R.id.btnBigResume);
        // Each button gets its own listener instance, and all of them dispatch on view id in
        // GameClickListener.
        ibPause.setOnClickListener(new GameClickListener());
        ibResume.setOnClickListener(new GameClickListener());
        ibBigResume.setOnClickListener(new GameClickListener());

        // Picks a random index used for the fallback banner.
        int nbAdPackages = AdConfig.adPackages.length - 1 + 1;
        // Worked example with 5 rows: nbAdPackages is 5, Math.random() * 4 lies in [0, 4), the
        // cast gives 0 to 3, and adding 1 gives 1 to 4, so row 0 is never chosen here.
        backgroundIndex = (int) (Math.random() * (nbAdPackages - 1)) + 1;

        // Extracts data from the launching Intent.
        Intent launchIntent = getIntent();
        // Without the extra, the game is treated as single-player.
        int numberOfPlayer = launchIntent.getIntExtra("com.pririlia.area.trimino.EXTRA_NUMBER_OF_PLAYER", 1);

        // Manages ads: configures the icons bar and attaches an ad listener to the Activity.
        if (numberOfPlayer == 1) {
            // Only a single-player game gets the back and help buttons and banner requests.
            ImageButton ibBack = (ImageButton) findViewById(R.id.btnBack);
            ImageButton ibHelp = (ImageButton) findViewById(R.id.btnHelp);

            ibBack.setOnClickListener(new GameClickListener());
            ibHelp.setOnClickListener(new GameClickListener());

            setupAdBanners();
        }
        else {
            // Hides the Icons Bar in case of multi players.
            RelativeLayout llIconsBar = (RelativeLayout) findViewById(R.id.rlFwkIconsBarGame);
            TextView iconsBarBottomSeparator = (TextView) findViewById(R.id.barLittleIconBarBottom);
            // INVISIBLE rather than GONE keeps the bar's space in the layout, so the other views
            // do not shift.
            llIconsBar.setVisibility(View.INVISIBLE);
            iconsBarBottomSeparator.setVisibility(View.INVISIBLE);
            AdManager.hideAdBanners((AdView) findViewById(R.id.adView), (Button) findViewById(R.id.myAdBanner));
        }

        gameView = (GameSurfaceView) findViewById(R.id.mySurfaceView);

        // Runs only on a fresh start. After recreation the Bundle holds the state and
        // onRestoreInstanceState attaches it, so the JSON in preferences is not touched here.
        if (savedInstanceState == null) {
            // Becomes true only after the saved JSON parses and saves without error; it decides
            // whether the hint top-up below is skipped.
            boolean resumeGame = false;

            // Retrieves information from device preferences.
            SharedPreferences preferences = AppUtils.getPreferences(this);

            SharedPreferences.Editor editor = preferences.edit();

            // Resume from a previous game.
            if (launchIntent.getBooleanExtra("com.pririlia.area.trimino.EXTRA_RESUME_GAME", false)) {
                // Gets the OLD_GAME BEAN.
                String savedGameAsJsonString = preferences.getString("com.pririlia.area.trimino.EXTRA_PREFERENCE_GAME_BEAN_TO_SAVE", "");

                // An empty string means nothing was saved; the preference is then left as it is,
                // and gameBean stays null when it reaches initGameBean.
                if (!savedGameAsJsonString.isEmpty()) {
                    try {
                        Gson gson = new Gson();
                        gameBean = gson.fromJson(savedGameAsJsonString, GameState.class);

                        gameBean.save();

                        resumeGame = true;
                    }
                    catch (Exception e) {
                        // Any failure while parsing or saving drops the restored game, so
                        // initGameBean receives null rather than a partly built state.
                        gameBean = null;
                        Log.v("ASG.Log", "Exception during restore from JSON");

                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }
                    finally {
                        // The saved game is used once: it is cleared whether or not parsing
                        // worked, so a save that failed to parse is not read again on the next
                        // resume launch. onStop writes a fresh copy through saveGameState.
                        editor.putString("com.pririlia.area.trimino.EXTRA_PREFERENCE_GAME_BEAN_TO_SAVE", "");
                        editor.apply();
                    }
                }
            }
            else {
                // A new game discards any leftover save, so a later resume launch cannot bring
                // back an older game.
                editor.putString("com.pririlia.area.trimino.EXTRA_PREFERENCE_GAME_BEAN_TO_SAVE", "");
                editor.apply();
            }

            // Both paths go through initGameBean, passing null when nothing was restored, and the
            // surface view is attached to whatever state it returns.
            gameBean = GameScreenHelper.initGameBean(this, gameBean);
            gameView.attach(this, gameBean);

            // Worked example: a stored count of 1 becomes max(3, 1) = 3, while 5 stays 5. A
            // resumed game keeps its count unchanged.
            if (!resumeGame) {
                // At the start of a new game, makes sure at least 3 hints are available.
                UnlockPreferences.setHintCounter(this, Math.max(3, UnlockPreferences.getHintCounter(this)));
            }
        }

        // Runs on every creation, recreation included, so each activity instance makes its own
        // interstitial decision.
        initInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        // Releases the rewarded video manager if a flow created one, and drops the game and view
        // references before the superclass tears down.
        if (rewardedVideoManager != null) {
            rewardedVideoManager.destroy(this);
        }
        gameBean = null;
        gameView = null;

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The rewarded video is paused first, then the game, so a timer game is already PAUSED
        // when onResume later checks its status.
        if (rewardedVideoManager != null) {
            rewardedVideoManager.pause(this);
        }

        pauseGame();
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.v("ASG.Log", "Begin of ActivityGame.onRestoreInstanceState");

        super.onRestoreInstanceState(savedInstanceState);
        // The state comes back under the key onSaveInstanceState used and goes through the same
        // initGameBean and attach steps as a fresh start.
        gameBean = (GameState) savedInstanceState.getParcelable("com.pririlia.area.trimino.EXTRA_GAME_BEAN_TO_SAVE");
        gameBean = GameScreenHelper.initGameBean(this, gameBean);
        gameView.attach(this, gameBean);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The live state goes into the Bundle before super; this is separate from the JSON copy
        // that saveGameState writes to preferences.
        outState.putParcelable("com.pririlia.area.trimino.EXTRA_GAME_BEAN_TO_SAVE", gameBean);
        super.onSaveInstanceState(outState);
        Log.v("ASG.Log", "End of ActivityGame.onSaveInstanceState");
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // The thread is interrupted, not joined; resumeGame starts a new one once the old one is
        // no longer alive.
        if (timerThread != null && timerThread.isAlive()) {
            timerThread.interrupt();
        }

        // The game is written to preferences on every stop, and this copy is what a later
        // EXTRA_RESUME_GAME launch reads back.
        saveGameState();
    }

// -------------------------- OTHER METHODS --------------------------

    private void initInterstitialAd() {
        // Checks if we should display AdMob Interstitial ads.
        if (Boolean.valueOf(getString(R.string.interstitial_ad_activated))) {
            // The flag string goes through Boolean.valueOf, so only "true" in any letter case
            // turns interstitials on. When the counter says an ad is due, one is requested now so
            // it can be loaded by the time goThroughInterstitialAd needs it; otherwise only the
            // counter moves forward.
            if (AdManager.shouldShowInterstitialAd(this)) {
                interstitialAd = new InterstitialAd(this);
                AdManager.setInterstitialAdUnitId(interstitialAd, this);
                // The listener set just below makes the dismissal of a shown ad continue with
                // proceedAfterInterstitial.
                AdManager.requestInterstitialAd(interstitialAd, this);

                // We want to do specific actions when the user closes the Ad.
                interstitialAd.setAdListener(new InterstitialCloseListener());
            }
            else {
                AdManager.incrementInterstitialAdCounter(this);
                Log.v("ASG.Log", "AdsMgt.getInterstitialAdCounter(this) = " +
                              AdManager.getInterstitialAdCounter(this));
            }
        }
    }

    /**
     * Stores an unfinished game as JSON under the key onCreate reads, and refreshes the high score
     * from it. A finished game, or one that fails to serialize, leaves the key empty so it cannot
     * be resumed. onStop and goHome both call this.
     */
    private void saveGameState() {
        // Saves game state (except on game over).
        SharedPreferences.Editor editor = AppUtils.getPreferences(this).edit();

        if (!gameBean.getStatus().equalsIgnoreCase("GAME_OVER")) {
            // Saves OLD GAME in JSON.
            Gson gson = new Gson();

            try {
                String json = gson.toJson(gameBean);
                editor.putString("com.pririlia.area.trimino.EXTRA_PREFERENCE_GAME_BEAN_TO_SAVE", json);
                editor.apply();
                Log.v("ASG.Log", "json = " + json);

                // Updates the High Score from the Game Screen.
                HighScoreManager.updateHighScore(this, gameBean);
            }
            catch (Exception e) {
                editor.putString("com.pririlia.area.trimino.EXTRA_PREFERENCE_GAME_BEAN_TO_SAVE", "");
                editor.apply();
                Log.v("ASG.Log", "Exception during save JSON");

                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
        else {
            editor.putString("com.pririlia.area.trimino.EXTRA_PREFERENCE_GAME_BEAN_TO_SAVE", "");
            editor.apply();
        }
    }

    /**
     * Shows one control set per status: the pause button while running, both resume buttons while
     * paused, and a disabled pause button after game over. Any other status leaves the buttons
     * unchanged. RUNNING re-enables pause because GAME_OVER disables it.
     */
    private void updatePauseButtons() {
        ImageButton ibPause = (ImageButton) findViewById(R.id.btnPause);
        ImageButton ibResume = (ImageButton) findViewById(R.id.btnResume);
        ImageButton ibBigResume = (ImageButton) findViewById(R.id.btnBigResume);

        switch (gameBean.getStatus()) {
            case "RUNNING": {
                ibPause.setVisibility(View.VISIBLE);
                ibPause.setEnabled(true);
                ibResume.setVisibility(View.INVISIBLE);
                ibBigResume.setVisibility(View.INVISIBLE);
                break;
            }
            case "PAUSED": {
                ibPause.setVisibility(View.INVISIBLE);
                ibResume.setVisibility(View.VISIBLE);
                ibBigResume.setVisibility(View.VISIBLE);
                break;
            }
            case "GAME_OVER":
                ibPause.setVisibility(View.VISIBLE);
                ibPause.setEnabled(false);
                ibResume.setVisibility(View.INVISIBLE);
                ibBigResume.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing when leaderboardId is null. With an account, it checks the chosen leaderboard
     * and then opens its display through LeaderboardListener once the intent request succeeds.
     */
    private void submitScore() {
        // Get the last signed in account.
        GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(this);
        // With no signed-in account, sign-in starts and leaderboardId stays set. onActivityResult
        // then calls submitScore once sign-in succeeds.
        if (lastSignedInAccount != null) {
            String leaderboardId = getLeaderboardId();
            if (leaderboardId != null) {
                HighScoreManager.checkForLeaderboard(this, lastSignedInAccount, leaderboardId);

                // Waits 1 second before displaying the leaderboard.
                try {
                    // The one-second pause blocks the calling thread before the leaderboard
                    // request; an interruption only cuts it short.
                    Thread.sleep(1000);
                }
                catch (Exception e) {
                    // We don't do anything.
                }

                // Finally displays the leaderboard when we're done.
                Games.getLeaderboardsClient(this, lastSignedInAccount)
                        .getLeaderboardIntent(leaderboardId)
                        .addOnSuccessListener(new LeaderboardListener(this));
            }
        }
        else {
            startSignIn();
        }
    }

// -------------------------- INNER CLASSES --------------------------

    /**
     * This class is part of the Interstitial Ad of AdMob.
     */
    private class InterstitialCloseListener extends AdListener {

        @Override
        public void onAdClosed() {
            Log.v("ASG.Log", InterstitialCloseListener.class.getName() + ".onAdClosed()");

            // Carries out the action that goThroughInterstitialAd stored in pendingAction.
            proceedAfterInterstitial();
        }
    }

// -------------------------- INNER CLASSES --------------------------

    /**
     * @scope 1 player only.
     */
    private class BannerAdListener extends AdListener {

        /**
         * A loaded banner restores the long 70000 ms gap between requests; setupAdBanners also
         * reads that value to log the next request as standard rather than retry.
         */
        @Override
        public void onAdLoaded() {
            // Sets the new minimum wait time.
            minimumBannerWaitTime = 70000;
            Log.v("ASG.Log",
                  "onAdLoaded.mMinimumWaitTimeBeforeRequestAnotherAdBanner = " +
                  minimumBannerWaitTime);
        }

        // In case the banner doesn't load straight on an ad and failed to load.
        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Sets the new minimum wait time.
            minimumBannerWaitTime = 5000;
            // With the 5000 ms gap, a later setupAdBanners call on this activity more than five
            // seconds after the last request asks again and is logged as a retry.
            Log.v("ASG.Log",
                  "onAdFailedToLoad.mMinimumWaitTimeBeforeRequestAnotherAdBanner = " +
                  minimumBannerWaitTime);

            // Drawable id of the background to load.
            int drawableId;
            // The in-house button takes the place of the AdMob banner, using a drawable resolved
            // by name from AdConfig.adPackages: the random row when rotation is on, row 0
            // otherwise. Its click listener is cleared in both cases.
            Button myAdBanner = (Button) findViewById(R.id.myAdBanner);

            // Displays an in-house banner instead of the AdMob one.
            if (AppUtils.useRotatingBanners(ActivityGame.this)) {
                drawableId = getResources().getIdentifier(AdConfig.adPackages[backgroundIndex][0],
                                                          "drawable", getPackageName());
                myAdBanner.setOnClickListener(null);
            }
            else {
                drawableId = getResources().getIdentifier(AdConfig.adPackages[0][0], "drawable",
                                                          getPackageName());
                myAdBanner.setOnClickListener(null);

                Log.v("ASG.Log", String.format("Ad failed to load with error code %d.", errorCode));
            }

            myAdBanner.setBackgroundResource(drawableId);
            AdManager.showMyAdBanner(myAdBanner);
        }
    }

    /**
     * This class handles the click events on the following game controls:
     * - btnBack
     * - btnHelp
     * - btnPause
     * - btnResume
     * - btnBigResume
     * - btnCartFromResult
     * - btnLeaderboardFromResult
     * - btnNextGameFromResult
     */
    private class GameClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // One class serves both the toolbar and the result screen buttons; a click on any
            // other id has no effect.
            if (v.getId() == R.id.btnBack) {
                handleBackPress();
            }
            else if (v.getId() == R.id.btnHelp) {
                // Displays the help screen.
                Intent helpIntent = new Intent(ActivityGame.this, ActivityHelp.class);
                startActivity(helpIntent);
            }
            else if (v.getId() == R.id.btnPause) {
                pauseGame();
            }
            else if (v.getId() == R.id.btnResume || v.getId() == R.id.btnBigResume) {
                resumeGame();
            }
            else if (v.getId() == R.id.btnCartFromResult) {
                // Displays the Shop Activity.
                Intent purchaseIntent = new Intent(ActivityGame.this, ActivityPurchase.class);
                startActivity(purchaseIntent);
            }
            else if (v.getId() == R.id.btnLeaderboardFromResult) {
                // Identifies the leaderboard based on the current game mode.
                setLeaderboardId(HighScoreManager.getLeaderboardId(ActivityGame.this,
                                                               getGameBean().getLabel(),
                                                               getGameBean().getGameMode())
                );

                // The id is stored in a field before submitScore so it survives a sign-in round
                // trip and onActivityResult can finish the job.
                submitScore();
            }
            else if (v.getId() == R.id.btnNextGameFromResult) {
                // Let's try to display a new interstitial ad.
                stopShareAnimation();
                // With REPLAY, proceedAfterInterstitial starts the next game once an interstitial
                // is closed, or at once when none is shown.
                goThroughInterstitialAd("REPLAY");
            }
        }
    }

    private class EnhanceClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only the enhance button on the result screen is handled; showGameOver registers this
            // listener on it.
            if (view.getId() == R.id.btnEnhanceGame) {
                // Displays the Shop Activity.
                Intent purchaseIntent = new Intent(ActivityGame.this, ActivityPurchase.class);
                startActivity(purchaseIntent);
            }
        }
    }

// ------------------------ INTERFACE METHODS ------------------------

    // --------------------- Interface OnClickListener ---------------------

    @Override
    public void onClick(View view) {
        // The activity's own click handler serves only the result screen's sign-in button, which
        // showGameOver registers.
        if (view.getId() == R.id.signInButton) {
            startSignIn();
        }
    }

// -------------------------- PUBLIC METHODS --------------------------

    public void handleBackPress() {
        // Back has three outcomes. During play it either dismisses the rewarded-ad loading message
        // or pauses and asks whether to quit; after game over it leaves through the interstitial
        // step with BACK, which goes home.
        stopShareAnimation();
        Log.v("ASG.Log", "backPressed");

        if (!gameBean.getStatus().equalsIgnoreCase("GAME_OVER")) {
            // If a Rewarded Ad is loading, hides its loading message and returns to the game.
            if (((TextView) findViewById(R.id.txtRewardedAdLoading)).getVisibility() == View.VISIBLE) {
                // Hiding the message is the whole back action here: the game is neither paused nor
                // left.
                GameScreenHelper.setRewardedAdLoadingVisibility(this, View.INVISIBLE);
            }
            else {
                // Pauses the game and ask Yes or No to quit.
                pauseGame();
                showQuitDialog();
            }
        }
        else {
            // On GAME_OVER, we let the user leave the game.
            goThroughInterstitialAd("BACK");
        }
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
        // Asks for another ad while getLoadCount() reports fewer than 4; at 4 or more it stops
        // requesting and logs one analytics event.
        Log.v("ASG.Log", "ActivityGame.onRewardedVideoAdFailedToLoad(). " +
                                            "errorCode = " + errorCode);

        // Retries loading the Rewarded Ad while fewer than 4 attempts were made.
        if (rewardedVideoManager != null) {
            if (rewardedVideoManager.getLoadCount() < 4) {
                rewardedVideoManager.requestAd(this);
            }
            else {
                AnalyticsLogger.logCounterEvent(this, "ASG_RewVideo_FailedToLoad");
            }
        }
    }

    public void onRewardedVideoLoaded() {
        // Logs the load time and shows the ad at once. Without a manager there is nothing to show,
        // so only the loading message is hidden.
        Log.v("ASG.Log", "ActivityGame.onRewardedVideoAdLoaded()");

        if (rewardedVideoManager != null) {
            // Analytics.
            rewardedVideoManager.logLoadTime(this);
            AnalyticsLogger.logCounterEvent(this, "ASG_RewVideo_Loaded");

            rewardedVideoManager.showIfLoaded();
        }
        else {
            Log.v("ASG.Log", "ActivityGame.onRewardedVideoAdLoaded(). " +
                                                "mMyRewardedVideoAdMgt == null.");

            GameScreenHelper.setRewardedAdLoadingVisibility(this, View.INVISIBLE);
        }
    }

    public void onRewardGranted() {
        // Unlike the top-up in onCreate, which keeps a larger count through Math.max, this
        // overwrites the counter: a count of 0 or of 5 both become 3.
        Log.v("ASG.Log", "ActivityGame.onRewarded()");

        // Sets the number of hints the gamer has left to 3.
        UnlockPreferences.setHintCounter(this, 3);
    }

    void goThroughInterstitialAd(String intentAction) {
        // Shows a loaded interstitial when the counter says one is due, and otherwise continues at
        // once. The stored action then runs from the close listener or directly.
        Log.v("ASG.Log", "Jordan goThroughInterstitialAdWhenNeeded");

        // Remembers what should be done after the ad is closed.
        pendingAction = intentAction;

        // The decision is taken on the count that loaded the ad, before this call's increment
        // moves the counter past it.
        boolean showAd = AdManager.shouldShowInterstitialAd(this);
        // In this method the counter moves only when a loaded ad exists.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            AdManager.incrementInterstitialAdCounter(this);
        }

        if (showAd) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            else {
                // The ad is due but not loaded, so the action still happens without delay.
                proceedAfterInterstitial();
            }
        }
        else {
            proceedAfterInterstitial();
        }
    }

    private void proceedAfterInterstitial() {
        // The check ignores letter case, so any pendingAction other than REPLAY goes home.
        Log.v("ASG.Log", "Jordan toDoAfterInterstitialAd");

        // Returns to the Title Screen or restarts a replay of the game on Game Over.
        if (pendingAction.equalsIgnoreCase("REPLAY")) {
            GameScreenHelper.startNextGame(this, gameBean);
        }
        else {
            goHome();
        }
    }

    public void goHome() {
        // Saving comes first. On game over saveGameState empties the stored game, so only an
        // unfinished game can be resumed later.
        saveGameState();

        Intent homeIntent = new Intent(this, ActivityHome.class);

        // CLEAR_TOP with SINGLE_TOP brings back an existing home activity already in the task and
        // closes the activities above it, this one included, instead of stacking a new home
        // screen.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(homeIntent);
    }

    public void pauseGame() {
        // Status changes only for a timed game that is not over. The hint, undo and share updates
        // below run in every case, which lets onPause call this for any mode. Pausing sets
        // finished to true, resumeGame sets it back to false, and enabled stays true in both.
        if (gameBean != null && !gameBean.getStatus().equals("GAME_OVER")
                && getIntent().getBooleanExtra("com.pririlia.area.trimino.EXTRA_TIMER_MODE", false)) {
            gameBean.setStatus("PAUSED");
            gameBean.resetPieceMotion();
            gameBean.setEnabled(true);
            gameBean.setFinished(true);

            updatePauseButtons();
        }

        GameScreenHelper.updateHintButton(this, gameBean);
        GameScreenHelper.updateUndoButton(this, gameBean);
        stopShareAnimation();
    }

    public void resumeGame() {
        // For a timed game not yet over, this sets RUNNING and starts a timer thread only if none
        // is alive, so a second call does not start a second thread. The hint and undo buttons are
        // refreshed in every case, even for a null game.
        if (gameBean != null) {
            boolean timerMode = getIntent().getBooleanExtra("com.pririlia.area.trimino.EXTRA_TIMER_MODE", false);

            if (!gameBean.getStatus().equals("GAME_OVER") && timerMode) {
                gameBean.setStatus("RUNNING");
                gameBean.setEnabled(true);
                gameBean.setFinished(false);

                if (timerThread == null || !timerThread.isAlive()) {
                    timerThread = new GameTimerThread(this, gameBean);
                    timerThread.start();
                }

                updatePauseButtons();
            }
        }

        GameScreenHelper.updateHintButton(this, gameBean);
        GameScreenHelper.updateUndoButton(this, gameBean);
    }

    public void setupAdBanners() {
        // onCreate calls this for single-player games. Worked example: a request made 3000 ms ago
        // after a failure (wait 5000) gives 3000 > 5000, which is false, so no new request is
        // made; the analytics event is still logged from the current wait value.
        Log.v("ASG.Log", "initAdBanners.mMinimumWaitTimeBeforeRequestAnotherAdBanner = " + minimumBannerWaitTime);

        AdView myAdView = (AdView) findViewById(R.id.adView);
        Button myAdBanner = (Button) findViewById(R.id.myAdBanner);

        if (Boolean.valueOf(getString(R.string.ad_banner_on_game_layout_activated))) {
            long timeSinceLastRequest = System.currentTimeMillis() - lastBannerRequestTime;

            // Requests an Ad Banner only after the minimum waiting time has elapsed (the wait
            // time is shorter after a failed load).
            if (timeSinceLastRequest > minimumBannerWaitTime) {
                // Attaches an ad listener.
                myAdView.setAdListener(new BannerAdListener());

                // Loads Banner Ad.
                AdManager.initAdsBanners(myAdView, myAdBanner);

                // Updates the lastBannerRequestTime.
                lastBannerRequestTime = System.currentTimeMillis();
            }

            // Analytics.
            if (minimumBannerWaitTime == 70000) {
                AnalyticsLogger.logCounterEvent(this, "ASG_AdBanner_Standard_Request");
            }
            else {
                AnalyticsLogger.logCounterEvent(this, "ASG_AdBanner_Retry_Request");
            }
        }
        else {
            // With the flag off, both the AdMob view and the in-house button are hidden.
            AdManager.hideAdBanners(myAdView, myAdBanner);
        }
    }

    public void showGameOver() {
        // Marks the game over, shows the result layer and then wires its buttons. onResume calls
        // this again for a finished game, so the listeners are set anew each time. The sign-in
        // button and leaderboard icon show whether the cached account already holds the games
        // sign-in scopes.
        Log.v("ASG.Log", "gameOver()");
        gameBean.setStatus("GAME_OVER");
        gameBean.setFinished(true);

        // Pause controls exist only in timer mode, matching pauseGame and resumeGame.
        if (getIntent().getBooleanExtra("com.pririlia.area.trimino.EXTRA_TIMER_MODE", false)) {
            updatePauseButtons();
        }

        GameScreenHelper.showResultLayer(this, gameBean);

        // Register the buttons.
        ImageButton ibCartFromResult = (ImageButton) findViewById(R.id.btnCartFromResult);
        ImageButton ibLeaderboardFromResult =
                (ImageButton) findViewById(R.id.btnLeaderboardFromResult);
        ImageButton ibNextGameFromResult = (ImageButton) findViewById(R.id.btnNextGameFromResult);
        SignInButton signInButton = (SignInButton) findViewById(R.id.signInButton);
        Button enhanceButton = findViewById(R.id.btnEnhanceGame);

        ibCartFromResult.setOnClickListener(new GameClickListener());
        ibLeaderboardFromResult.setOnClickListener(new GameClickListener());
        ibNextGameFromResult.setOnClickListener(new GameClickListener());
        enhanceButton.setOnClickListener(new EnhanceClickListener());

        signInButton.setOnClickListener(this);

        // Make sure that if there is a cached account, the button is displayed accordingly.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

        if (GoogleSignIn.hasPermissions(account, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN.getScopeArray())) {
            Log.v("ASG.Log", "Robin " + "Already signed in");
            updateSignInButtons(true);
        }
        else {
            Log.v("ASG.Log", "Robin " + "Not signed in yet");
            updateSignInButtons(false);
        }

        // Decides whether the enhance button is shown.
        if (EnhanceGameButtonHelper.shouldShowEnhanceGameButton(this)) {
            enhanceButton.setVisibility(View.VISIBLE);
        }
        else {
            enhanceButton.setVisibility(View.GONE);
        }
    }

    public void startRewardedAdFlow() {
        // Shows the loading message first, then creates a new manager and requests an ad;
        // onRewardedVideoLoaded and onRewardedAdFailedToLoad decide whether it is shown or
        // requested again.
        Log.v("ASG.Log", "startRewardedAdForMoreHintsFlow()");

        GameScreenHelper.setRewardedAdLoadingVisibility(this, View.VISIBLE);

        rewardedVideoManager = new RewardedVideoManager(this);
        rewardedVideoManager.setListener(new RewardedVideoListener(this));
        rewardedVideoManager.requestAd(this);
    }

    public void startSignIn() {
        // The result comes back in onActivityResult under signInRequestCode.
        startActivityForResult(
                GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent(),
                signInRequestCode);
    }

// -------------------------- PRIVATE METHODS --------------------------

    private void showQuitDialog() {
        // One listener resumes the game that handleBackPress paused, and the other goes home
        // through goHome, which saves an unfinished game first.
        DialogHelper.showDialog(
                this,
                0,
                0,
                R.string.fwk_dialog_quit_the_game,
                0,
                R.string.fwk_button_no,
                R.string.fwk_button_yes,
                null,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resumeGame();
                    }
                },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goHome();
                    }
                },
                false
        );
    }

    private void updateSignInButtons(boolean isSignedIn) {
        // When signed in, the sign-in button is removed and the normal leaderboard icon is shown.
        // Otherwise the sign-in button appears and the icon switches to its disabled-looking
        // drawable; the leaderboard button still responds, and submitScore then starts sign-in.
        ImageButton leaderboard = findViewById(R.id.btnLeaderboardFromResult);

        if (isSignedIn) {
            findViewById(R.id.signInButton).setVisibility(View.GONE);
            leaderboard.setImageResource(R.drawable.fwk_material_icon_leaderboard_black);
        }
        else {
            findViewById(R.id.signInButton).setVisibility(View.VISIBLE);
            leaderboard.setImageResource(
                    R.drawable.fwk_material_icon_leaderboard_black_disabled_clickable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the sign-in request is handled. On success the score is sent at once, and if the
        // leaderboard button started the sign-in, submitScore now shows the leaderboard; on
        // failure the pending leaderboard is dropped and an error dialog appears.
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == signInRequestCode) {
            // The signed in account is stored in the result.
            GoogleSignInResult result =
                    Auth.GoogleSignInApi.getSignInResultFromIntent(intent);

            if (result.isSuccess()) {
                // Analytics.
                AnalyticsLogger.logCounterEvent(ActivityGame.this, "ASG_Google_Signed_In_from_Game");

                // Update UI.
                updateSignInButtons(true);

                // Update high score as soon as possible.
                HighScoreManager.submitScoreToLeaderboard(
                        this,
                        gameBean.getBalance(),
                        gameBean.getLabel(),
                        gameBean.getGameMode());

                // From ActivityGame: submits the score (if ever the Leaderboard button was clicked).
                if (leaderboardId != null) {
                    submitScore();
                }
            }
            else {
                // Sign In failed. Communicate the error message back to the user.
                setLeaderboardId(null);
                String message = result.getStatus().getStatusMessage();

                // A null or empty status message falls back to the retry string, so the dialog
                // always has text.
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.fwk_please_try_again_later);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            }
        }
    }

// ------------------------- CANONICAL METHODS -------------------------

    /**
     * Back is handled by the game instead of the default behaviour.
     */
    @Override
    public void onBackPressed() {
        Log.v("ASG.Log", "onBackPressed");

        // super is not called, so back does not finish the activity here; handleBackPress decides
        // what happens.
        handleBackPress();
    }

// -------------------------- OTHER METHODS --------------------------

    public void stopShareAnimation() {
        // Stops the share icon animation.
        GameScreenHelper.hideScoreIncrement(this);
        // The pause, back and replay paths call this so the share icon does not keep animating
        // after the game changes state.
        ImageButton ibShare = (ImageButton) findViewById(R.id.btnShare);
        ibShare.clearAnimation();
    }
}
