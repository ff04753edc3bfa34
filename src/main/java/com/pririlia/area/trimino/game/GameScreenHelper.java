/*
 * Sets up the game screen's hint, undo and share buttons and builds a new game state from the
 * launching intent's extras. It also refreshes screen widgets: the hint and undo buttons, the
 * timer bar, the score-increment label and the end-of-game result layer. initGameBean derives
 * board rank, color count and mode code from the label and mode strings through private switch
 * helpers. It then deals pieces, fills an empty square grid and hands the state to
 * DominoDispatcher. startNextGame writes the same settings back as extras, so the next game is
 * built the same way. The static methods look views up by id on the activity they are given, so
 * that activity's layout must already be set.
 */
package com.pririlia.area.trimino.game;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pririlia.area.trimino.ActivityGame;
import com.pririlia.area.trimino.gamemenu.GameModeMenu;
import com.pririlia.area.trimino.model.GameState;
import com.pririlia.area.trimino.model.Piece;
import com.pririlia.area.trimino.model.Square;
import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.AnalyticsLogger;
import com.pririlia.area.trimino.utils.AppUtils;
import com.pririlia.area.trimino.utils.BitmapUtils;
import com.pririlia.area.trimino.utils.DialogHelper;
import com.pririlia.area.trimino.utils.HighScoreManager;
import com.pririlia.area.trimino.utils.ShareHelper;
import com.pririlia.area.trimino.utils.UnlockPreferences;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;

/**
 * Manages the game screen buttons and common game actions
 */
public class GameScreenHelper {

    /**
     * The activity is held weakly so this helper and its listeners do not keep it from being
     * collected. Every click path re-reads get() and returns early when it is null or finishing.
     */
    final WeakReference<AppCompatActivity> activityRef;

    /**
     * The activity must be an ActivityGame with its layout inflated, because it is cast and each
     * findViewById result is used without a null check.
     */
    public GameScreenHelper(final AppCompatActivity activity) {
        this.activityRef = new WeakReference<>(activity);

        // Linked Views - Hint & Undo buttons
        final TextView tvHintCount = activity.findViewById(R.id.tvHintCounter);
        final TextView tvSpaceInTheMiddleOfHintArea = activity.findViewById(R.id.tvSpaceInTheMiddleOfHintArea);
        final ImageButton btnHint = activity.findViewById(R.id.btnHint);
        final ImageButton btnUndo = activity.findViewById(R.id.btnUndo);
        final ImageButton btnShare = activity.findViewById(R.id.btnShare);

        // The counter text and the spacer go through HintCounterClickListener, which forwards only
        // while btnHint is enabled. btnHint itself goes straight to ButtonClickListener.
        tvHintCount.setOnClickListener(new HintCounterClickListener());
        tvSpaceInTheMiddleOfHintArea.setOnClickListener(new HintCounterClickListener());
        btnHint.setOnClickListener(new ButtonClickListener());
        btnUndo.setOnClickListener(new ButtonClickListener());
        btnShare.setOnClickListener(new ButtonClickListener());

        GameState gameState = ((ActivityGame) activity).getGameBean();
        // Undo is disabled when there is no state yet or the extended flag is off. Otherwise it
        // keeps whatever enabled state the layout gave it.
        if (gameState == null || !gameState.isExtended()) btnUndo.setEnabled(false);

        // Shows the stored hint count at construction; onHintClicked rewrites this text each time
        // it spends a hint.
        tvHintCount.setText(AppUtils.formatNumber(UnlockPreferences.getHintCounter(activity)));
    }

    /**
     * This method initializes the mGameBean with new values, or returns the given one if it is not null.
     */
    public static GameState initGameBean(final AppCompatActivity activity, GameState gameState) {
        Intent intent = activity.getIntent();
        // Only a null argument triggers construction; a non-null state is returned as is, with no
        // field touched.
        if (gameState == null) {
            Log.v("ASG.Log", "mGameBean == null");
            gameState = new GameState();
            gameState.setGameId("DOMINO_TYPE_TRIMINO");
            // Missing extras fall back to defaults: 1 for the version, false for timer mode,
            // "MEDIUM" for the label and "GM_PACK_PER_7" for the mode.
            gameState.setVersion(intent.getIntExtra("com.pririlia.area.trimino.EXTRA_NUMBER_OF_PLAYER", 1));
            gameState.setActive(intent.getBooleanExtra("com.pririlia.area.trimino.EXTRA_TIMER_MODE", false));
            gameState.setLabel(intent.getStringExtra("com.pririlia.area.trimino.EXTRA_GRID_SIZE"));
            if (gameState.getLabel() == null) gameState.setLabel("MEDIUM");
            // Rank and color count are derived after the label default is applied, because a null
            // label would make the string switch throw. An unrecognised label gives rank 0 and an
            // empty board.
            int boardRank = getGridSizeForType(gameState.getDominoType(), gameState.getLabel());
            gameState.setRank(boardRank);
            gameState.setPlayerCount(getColorCount(gameState.getDominoType(), gameState.getLabel()));
            gameState.setGameMode(intent.getStringExtra("com.pririlia.area.trimino.EXTRA_GAME_MODE"));
            // The mode default must come before getGameModeCode, because a switch on a null String
            // throws NullPointerException.
            if (gameState.getGameMode() == null) gameState.setGameMode("GM_PACK_PER_7");
            // The level is the mode's numeric code, for example "GM_PACK_PER_10" gives 9 and an
            // unrecognised mode gives 0.
            gameState.setLevel(getGameModeCode(gameState.getGameMode()));

            // PIECES
            int pieceCount = 3;
            Piece[] pieces = new Piece[pieceCount];
            // Each piece is created with the partly built state, so createPiece sees the rank,
            // player count and level already set above.
            for (int i = 0; i < pieces.length; i++) pieces[i] = DominoDispatcher.createPiece(activity, gameState);
            gameState.setPieces(pieces);
            // save() is called after the three pieces are set but before the next piece is drawn
            // and before any board exists.
            gameState.save();
            gameState.setNextPiece(DominoDispatcher.createPiece(activity, gameState));

            // SQUARES
            int squareColor = BoardRenderer.getEmptyCellColor(activity);
            // The grid is square, so filling board[j][i] with i outer and j inner still reaches
            // every cell; a rank of 9 gives 81 Squares. All of them share one empty-cell color.
            Square[][] board = new Square[boardRank][boardRank];
            for (int i = 0; i < boardRank; i++) {
                for (int j = 0; j < boardRank; j++) board[j][i] = new Square(squareColor);
            }
            gameState.setSquares(board);
            // Runs only once the pieces, the next piece and the full grid are in place on the
            // state.
            DominoDispatcher.placeUntilValid(activity, gameState);

            // UI
            gameState.setStartX(activity.getResources().getInteger(R.integer.max_value_progressbar));
        }
        return gameState;
    }

    /**
     * Copies the five settings that initGameBean reads back into extras, with resume forced to
     * false. FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing ActivityGame in the task
     * rather than stacking another copy.
     */
    public static void startNextGame(final AppCompatActivity activity, GameState gameState) {
        Log.v("ASG.Log", "Jordan goToNextGame");
        Intent intent = new Intent(activity, ActivityGame.class);
        intent.putExtra("com.pririlia.area.trimino.EXTRA_RESUME_GAME", false);
        intent.putExtra("com.pririlia.area.trimino.EXTRA_GAME_MODE", gameState.getGameMode());
        intent.putExtra("com.pririlia.area.trimino.EXTRA_NUMBER_OF_PLAYER", gameState.getVersion());
        intent.putExtra("com.pririlia.area.trimino.EXTRA_TIMER_MODE", gameState.isActive());
        intent.putExtra("com.pririlia.area.trimino.EXTRA_GRID_SIZE", gameState.getLabel());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        GameModeMenu.logStartIntent(activity, intent);
        activity.startActivity(intent);
    }


    /**
     * Starts disabled and enables only for a "RUNNING" status, ignoring case. With zero or fewer
     * hints, the network check then overrides that choice and shows the plus icon. For example, a
     * paused game with 0 hints while online ends up enabled; offline it ends up disabled even
     * while running.
     */
    public static void updateHintButton(final AppCompatActivity activity, GameState gameState) {
        Log.v("ASG.Log", "Jordan setHintButtonRendering PurchasesMgt.getHintCounter(activity) = " + UnlockPreferences.getHintCounter(activity));
        ImageButton btnHint = activity.findViewById(R.id.btnHint);

        btnHint.setEnabled(false);
        if (gameState != null && gameState.getStatus().equalsIgnoreCase("RUNNING")) btnHint.setEnabled(true);

        if (UnlockPreferences.getHintCounter(activity) <= 0) {
            btnHint.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.fwk_material_icon_plus));
            if (AppUtils.isNetworkAvailable(activity)) btnHint.setEnabled(true);
            else btnHint.setEnabled(false);
        } else btnHint.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.fwk_material_icon_hint));
    }

    /**
     * Enabled only when all three hold: a state exists, the extended flag is on and the status is
     * "RUNNING" in any case.
     */
    public static void updateUndoButton(final AppCompatActivity activity, GameState gameState) {
        Log.v("ASG.Log", "Jordan setUndoButtonRendering.");
        ImageButton btnUndo = activity.findViewById(R.id.btnUndo);

        btnUndo.setEnabled(false);
        if (gameState != null && gameState.isExtended() && gameState.getStatus().equalsIgnoreCase("RUNNING")) btnUndo.setEnabled(true);
    }

    /**
     * Reads the flag from the intent, not from a game state. It only hides the timer bar and never
     * makes it visible again.
     */
    public static void hideTimerProgress(final AppCompatActivity activity) {
        if (!activity.getIntent().getBooleanExtra("com.pririlia.area.trimino.EXTRA_TIMER_MODE", false)) {
            RelativeLayout rlProgressBarTimer = activity.findViewById(R.id.rlProgressBarTimer);
            rlProgressBarTimer.setVisibility(View.GONE);
        }
    }

    public static void showResultLayer(final AppCompatActivity activity, final GameState gameState) {
        // The stored record is read before updateHighScore below, so the checks that follow
        // compare against the previous best.
        int highScore = HighScoreManager.getStoredHighScore(activity,
                gameState.isActive(),
                gameState.getLabel(),
                gameState.getGameMode());

        // A stored best of 0 never counts as beaten, so the first scored game of a setting gets
        // neither animation nor ribbon. For example, a stored 0 and a balance of 500 shows
        // neither. The share animation also needs a network connection; the ribbon does not.
        if (gameState.getBalance() > highScore && highScore != 0 && AppUtils.isNetworkAvailable(activity)) {
            ImageButton imgSharingOnResultLayer = activity.findViewById(R.id.btnShare);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fwk_anim_icon);
            imgSharingOnResultLayer.startAnimation(animation);
            Log.v("ASG.Log", "Jordan New high score, Share icon highlighted.");
        }

        ImageView imgRibbonPrizeOnResultLayer = activity.findViewById(R.id.imgRibbonPrizeOnResultLayer);
        // Mgt high score ribbon :
        if (gameState.getBalance() > highScore && highScore != 0) imgRibbonPrizeOnResultLayer.setVisibility(View.VISIBLE);
        else imgRibbonPrizeOnResultLayer.setVisibility(View.INVISIBLE);

        // Firebase event : post score
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Bundle analyticsBundle = new Bundle();

        // Joins the timer flag, label and mode, for example "true_MEDIUM_GM_PACK_PER_7". The LEVEL
        // parameter carries the hint counter, not the game level.
        String characteristics = gameState.isActive() + "_" + gameState.getLabel() + "_" + gameState.getGameMode();
        analyticsBundle.putLong(FirebaseAnalytics.Param.SCORE, gameState.getBalance());
        analyticsBundle.putLong(FirebaseAnalytics.Param.LEVEL, UnlockPreferences.getHintCounter(activity));
        analyticsBundle.putString("character", characteristics);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.POST_SCORE, analyticsBundle);
        Log.v("ASG.Log.Analytics", "post_score Jordan : score = " + gameState.getBalance() + " and hintCounter = " + UnlockPreferences.getHintCounter(activity) + " and characteristics = " + characteristics);
        AnalyticsLogger.logSelectContent(activity, "ASG_Remaining_Hints", String.valueOf(UnlockPreferences.getHintCounter(activity)));
        // Nb of hints left :
        switch (UnlockPreferences.getHintCounter(activity)) {
            case 0:
                AnalyticsLogger.logCounterEvent(activity, "ASG_Remaining_Hints_0");
                break;
            case 1:
                AnalyticsLogger.logCounterEvent(activity, "ASG_Remaining_Hints_1");
                break;
            case 2:
                AnalyticsLogger.logCounterEvent(activity, "ASG_Remaining_Hints_2");
                break;
            case 3:
                AnalyticsLogger.logCounterEvent(activity, "ASG_Remaining_Hints_3");
                break;
            default:
                AnalyticsLogger.logCounterEvent(activity, "ASG_Remaining_Hints_More");
        }

        // Called after the game has ended, so both buttons are recomputed from the final status.
        updateHintButton(activity, gameState);
        updateUndoButton(activity, gameState);

        TextView currentScoreText = activity.findViewById(R.id.txtResultScore);
        currentScoreText.setText(AppUtils.formatNumber(gameState.getBalance()));

        TextView highScoreText = activity.findViewById(R.id.txtResultHighScore);
        // Reassigns highScore to the value updateHighScore returns, which is what the screen
        // shows. This happens after the record checks above have used the old value.
        highScore = HighScoreManager.updateHighScore(activity, gameState);
        highScoreText.setText(AppUtils.formatNumber(highScore));

        // Show result layer
        RelativeLayout resultLayer = activity.findViewById(R.id.resultLayer);
        resultLayer.setVisibility(View.VISIBLE);
        resultLayer.setY(gameState.getPieceIndex());
    }

    /**
     * The surface view always gets the opposite of the loading widgets: INVISIBLE shows the
     * surface. Any other value, VISIBLE or GONE, makes the surface INVISIBLE.
     */
    public static void setRewardedAdLoadingVisibility(final AppCompatActivity activity, int visibility) {
        TextView txtRewardedAdLoading = activity.findViewById(R.id.txtRewardedAdLoading);
        ProgressBar cyclicProgressRewardedAdLoading = activity.findViewById(R.id.cyclicProgressRewardedAdLoading);
        txtRewardedAdLoading.setVisibility(visibility);
        cyclicProgressRewardedAdLoading.setVisibility(visibility);

        SurfaceView myView = activity.findViewById(R.id.mySurfaceView);
        if (visibility == View.INVISIBLE) {
            myView.setVisibility(View.VISIBLE);
        }
        else myView.setVisibility(View.INVISIBLE);
    }

    /**
     * Has three outcomes. With no hints left, it either pauses the game and offers the ad dialog
     * when online, or refreshes the button offline, which disables it. With hints left but the
     * state paused, nothing is spent. Otherwise it spends one hint, saves the new count, updates
     * the label and button, and marks the state paused.
     */
    private void onHintClicked() {
        if (activityRef.get() == null || activityRef.get().isFinishing()) return;
        ((ActivityGame) activityRef.get()).stopShareAnimation();

        GameState gameState = ((ActivityGame) activityRef.get()).getGameBean();
        int hintCount = UnlockPreferences.getHintCounter(activityRef.get());
        // With zero hints, the paused flag is not consulted; the zero-hint branch runs either way.
        if (hintCount <= 0 || gameState.isPaused()) {
            if (hintCount <= 0) {
                // No hint left...
                if (AppUtils.isNetworkAvailable(activityRef.get())) {
                    ((ActivityGame) activityRef.get()).pauseGame();
                    showHintAdDialog();
                } else updateHintButton(activityRef.get(), gameState);
            }
        } else {
            // For example, 3 stored hints become 2. The new count is saved before the label and
            // button are refreshed, because updateHintButton reads the stored counter.
            hintCount--;
            UnlockPreferences.setHintCounter(activityRef.get(), hintCount);
            TextView tvHintCount = activityRef.get().findViewById(R.id.tvHintCounter);
            tvHintCount.setText(AppUtils.formatNumber(hintCount));
            GameScreenHelper.updateHintButton(activityRef.get(), gameState);
            gameState.setPaused(true);
        }
        // Reached on every path that passes the opening null check, including a paused game and
        // the zero-hint branches.
        gameState.setEnabled(true);
    }

    /**
     * The color count depends only on the game id: 3 for trimino and 4 for domino, whatever the
     * size. Unknown ids or sizes give 0. The id match ignores case, but the size cases must match
     * exactly.
     */
    public static int getColorCount(String gameId, String size) {
        if ("DOMINO_TYPE_TRIMINO".equalsIgnoreCase(gameId)) {
            switch (size) {
                case "SMALL":
                    return 3;
                case "MEDIUM":
                    return 3;
                case "LARGE":
                    return 3;
                default:
                    return 0;
            }
        } else if ("DOMINO_TYPE_DOMINO".equalsIgnoreCase(gameId)) {
            switch (size) {
                case "SMALL":
                    return 4;
                case "MEDIUM":
                    return 4;
                case "LARGE":
                    return 4;
                default:
                    return 0;
            }
        }
        return 0;
    }

    /**
     * The mode must match exactly, with case; any other non-null string gives 0.
     */
    private static int getGameModeCode(String gameMode) {
        switch (gameMode) {
            case "GM_PACK_PER_10":
                return 9;
            case "GM_PACK_PER_7":
                return 7;
            case "GM_CHALLENGE":
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Builds a stacked label: the reserve, then the extra and the penalty on extra lines when each
     * is nonzero, all prefixed with "+". Each extra line adds 500 ms to a 1000 ms base, so both
     * present gives 2000 ms.
     */
    public static void showScoreIncrement(final AppCompatActivity activity, GameState gameState) {
        TextView tvScoreIncrement = activity.findViewById(R.id.txtScoreIncrement);
        tvScoreIncrement.setVisibility(View.GONE);
        tvScoreIncrement.setVisibility(View.VISIBLE);

        String scoreIncrementText = "+" + AppUtils.formatNumber(gameState.getReserve());
        int duration = 1000;
        if (gameState.getExtra() != 0) {
            scoreIncrementText += "\n +" + AppUtils.formatNumber(gameState.getExtra());
            duration += 500;
        }
        if (gameState.getPenalty() != 0) {
            scoreIncrementText += "\n  +" + AppUtils.formatNumber(gameState.getPenalty());
            duration += 500;
        }
        tvScoreIncrement.setText(scoreIncrementText);

        int nb = 1;
        // nb selects row 1 of the config grid, so that grid needs at least two rows of at least
        // two values. X moves from width plus minSize times grid[1][0] to the turn count, and Y is
        // computed the same way with height and grid[1][1].
        PropertyValuesHolder translationXPV = PropertyValuesHolder.ofFloat("translationX", gameState.getConfig().getWidth() + gameState.getConfig().getMinSize() * gameState.getConfig().getGrid()[nb][0], gameState.getConfig().getTurnCount());
        PropertyValuesHolder translationYPV = PropertyValuesHolder.ofFloat("translationY", gameState.getConfig().getHeight() + gameState.getConfig().getMinSize() * gameState.getConfig().getGrid()[nb][1], gameState.getConfig().getMarginLeft() + gameState.getConfig().getScale());
        PropertyValuesHolder fadeInPV = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        PropertyValuesHolder fadeOutPV = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(tvScoreIncrement, translationXPV, translationYPV);
        objectAnimator1.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator1.setStartDelay(0);
        objectAnimator1.setDuration(duration);
        // The listener receives the state and fires when the movement, the longest of the three
        // animators, ends.
        objectAnimator1.addListener(new AnimationEndListener(gameState));
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(tvScoreIncrement, fadeInPV);
        objectAnimator2.setStartDelay(100);
        objectAnimator2.setDuration(100);
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofPropertyValuesHolder(tvScoreIncrement, fadeOutPV);
        // The fade-out begins 100 ms before the end so it finishes with the movement; at 2000 ms
        // it runs from 1900 to 2000 ms. The fade-in runs from 100 to 200 ms.
        objectAnimator3.setStartDelay(duration - 100);
        objectAnimator3.setDuration(100);

        AnimatorSet as = new AnimatorSet();
        // All three animators start together, and the start delays alone set their timing.
        as.play(objectAnimator1).with(objectAnimator2).with(objectAnimator3);

        as.start();
    }

    public static void hideScoreIncrement(final AppCompatActivity activity) {
        TextView tvScoreIncrement = activity.findViewById(R.id.txtScoreIncrement);
        tvScoreIncrement.setVisibility(View.INVISIBLE);
        // textView has to stop moving
        tvScoreIncrement.clearAnimation();
    }

    /**
     * Dispatches by view id. Each branch first stops the share animation; the hint branch does so
     * inside onHintClicked.
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (activityRef.get() == null || activityRef.get().isFinishing()) return;
            if (view.getId() == R.id.btnHint) onHintClicked();
            else if (view.getId() == R.id.btnUndo) { // ... Undo
                ((ActivityGame) activityRef.get()).stopShareAnimation();
                GameState gameState = ((ActivityGame) activityRef.get()).getGameBean();
                // Undo acts only when the extended flag is on. It reverts the move, lets
                // BoardLogic try an automatic placement, re-enables the state and then recomputes
                // the undo button, which turns off if the status is no longer "RUNNING".
                if (gameState.isExtended()) {
                    gameState.undoMove();
                    BoardLogic.tryAutoPlace(gameState);
                    gameState.setEnabled(true);

                    GameScreenHelper.updateUndoButton(activityRef.get(), gameState);
                }
            } else if (view.getId() == R.id.btnShare) { // ... Share
                ((ActivityGame) activityRef.get()).stopShareAnimation();
                // Clears the pressed look before the share sheet covers the screen. The bundled
                // drawable is turned into a bitmap for ShareHelper together with an encoded
                // referrer suffix.
                view.setPressed(false);
                Bitmap imageForSharing = BitmapUtils.drawableToBitmap(ContextCompat.getDrawable(activityRef.get(), R.drawable.image_for_sharing));
                ShareHelper.share(activityRef.get(), imageForSharing, "&referrer=utm_source%3DAppAreaTrimino%26utm_campaign%3DShare");
            }
        }
    }

    /**
     * Keeps taps on the counter text and the spacer from getting around a disabled hint button.
     */
    private class HintCounterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (activityRef.get() == null || activityRef.get().isFinishing()) return;
            if (view.getId() == R.id.tvHintCounter || view.getId() == R.id.tvSpaceInTheMiddleOfHintArea) {
                // Check that the Hint button is enabled
                ImageButton imgBtnHint = activityRef.get().findViewById(R.id.btnHint);
                // The enabled state checked here is the one that updateHintButton last set.
                if (imgBtnHint.isEnabled()) onHintClicked();
            }
        }
    }

    /**
     * Both dialog listeners are built with this helper. The dialog is shown only while the
     * activity is still alive and not finishing.
     */
    private void showHintAdDialog() {
        DeclineHintListener declineListener = new DeclineHintListener(this);
        ExitConfirmListener exitListener = new ExitConfirmListener(this);
        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing())
            DialogHelper.showDialog(activityRef.get(), 0, 0, R.string.fwk_dialog_video_for_more_hints_confirmation, 0, R.string.fwk_button_no, R.string.fwk_button_yes, null, declineListener, exitListener, false);
    }

    /**
     * Trimino boards are 8, 9 or 11 and domino boards 6, 7 or 8 for SMALL, MEDIUM and LARGE. The
     * type match ignores case, but the size must match exactly. Unmatched sizes fall out of the
     * switches, which have no default, and reach the return 0 below.
     */
    private static int getGridSizeForType(String boardType, String size) {
        if ("DOMINO_TYPE_TRIMINO".equalsIgnoreCase(boardType)) {
            switch (size) {
                case "SMALL":
                    return 8;
                case "MEDIUM":
                    return 9;
                case "LARGE":
                    return 11;
            }
        } else if ("DOMINO_TYPE_DOMINO".equalsIgnoreCase(boardType)) {
            switch (size) {
                case "SMALL":
                    return 6;
                case "MEDIUM":
                    return 7;
                case "LARGE":
                    return 8;
            }
        }
        return 0;
    }
}
