/*
 * Robolectric tests of a game screen's whole flow: hints, back and quit, timer pause and time-out,
 * game over, saving and resuming, and sharing. The tests build ActivityGame with GameTestSupport's
 * intents, act through real clicks or the activity's own methods, and then check views, the
 * GameState bean, UnlockPreferences and the preference keys below. Posted work runs through idle()
 * before results are read. The next started activity shows where the screen navigates.
 * gameIntent(true) starts a timed game, with the countdown bar shown; gameIntent(false) starts a
 * game without it.
 */
package com.pririlia.area.trimino;

import static com.pririlia.area.trimino.GameTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.pririlia.area.trimino.game.BoardLogic;
import com.pririlia.area.trimino.model.GameState;
import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.HighScoreManager;
import com.pririlia.area.trimino.utils.UnlockPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {

    /**
     * Preference holding the saved game: non-empty after leaving, set to "" once restored.
     */
    private static final String SAVE = P + "EXTRA_PREFERENCE_GAME_BEAN_TO_SAVE";
    /**
     * Count of game overs, which decides whether the enhance button appears.
     */
    private static final String GAME_OVERS = P + "EXTRA_PREFERENCE_GAME_OVER_COUNTER_FOR_ENHANCE_GAME_BUTTON";

    /**
     * Fails unless the latest dialog is still showing with exactly this message, then returns it
     * so the caller can press a button.
     */
    private static AlertDialog dialogSaying(ActivityGame activity, int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static String text(ActivityGame activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int vis(ActivityGame activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Idles the looper so posted work finishes before the next started activity is taken; the
     * result is null when nothing was started.
     */
    private static Intent click(ActivityGame activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Hint marks a valid move and spends a hint; with none left it offers a video (No resumes, Yes gives 3). */
    @Test
    public void hintMarksValidMoveAndSpendsOne() {
        ActivityController<ActivityGame> game = startGame(gameIntent(true));
        ActivityGame activity = game.get();
        GameState g = activity.getGameBean();
        // Fresh preferences start with 3 hints.
        assertEquals(3, UnlockPreferences.getHintCounter(activity));
        assertTrue(activity.findViewById(R.id.btnHint).isEnabled());

        click(activity, R.id.btnHint);
        assertTrue(g.isPaused());
        // The hinted piece has at least one place where it fits on the board.
        assertTrue(BoardLogic.countPlacementMatches(g, g.getPieces()[g.getPendingMove()], g.getMatrix()) > 0);
        assertEquals(2, UnlockPreferences.getHintCounter(activity));
        assertEquals("2", text(activity, R.id.tvHintCounter));
        // A second hint while the game is paused spends nothing: the count stays at 2.
        click(activity, R.id.btnHint);
        assertEquals(2, UnlockPreferences.getHintCounter(activity));

        UnlockPreferences.setHintCounter(activity, 0);
        click(activity, R.id.btnHint);
        assertEquals("PAUSED", g.getStatus());
        // With no hints left, the button offers a video instead; No just resumes and grants
        // nothing.
        dialogSaying(activity, R.string.fwk_dialog_video_for_more_hints_confirmation)
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("RUNNING", g.getStatus());
        assertEquals(0, UnlockPreferences.getHintCounter(activity));

        click(activity, R.id.btnHint);
        dialogSaying(activity, R.string.fwk_dialog_video_for_more_hints_confirmation)
                .getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(3, UnlockPreferences.getHintCounter(activity));
        // Pausing and resuming the activity is what makes the counter label show the new value of
        // 3.
        game.pause().resume();
        assertEquals("3", text(activity, R.id.tvHintCounter));
        stop(game);
    }

    /** Back pauses and asks to quit: No resumes, Yes saves and goes home. */
    @Test
    public void backAsksToQuit() {
        ActivityController<ActivityGame> game = startGame(gameIntent(true));
        ActivityGame activity = game.get();
        GameState g = activity.getGameBean();

        activity.findViewById(R.id.btnBack).performClick();
        assertEquals("PAUSED", g.getStatus());
        dialogSaying(activity, R.string.fwk_dialog_quit_the_game).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("RUNNING", g.getStatus());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The system back key takes the same path as the on-screen back button.
        activity.onBackPressed();
        assertEquals("PAUSED", g.getStatus());
        dialogSaying(activity, R.string.fwk_dialog_quit_the_game).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP returns to the existing home screen instead of stacking a new one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(prefs().getString(SAVE, "").isEmpty());
        stop(game);
    }

    /** Timer mode shows the countdown bar, pauses and resumes, and ends the game on time-out. */
    @Test
    public void timerModePausesResumesAndTimesOut() throws Exception {
        // A game started without the timer flag hides the countdown bar entirely.
        ActivityGame plain = Robolectric.buildActivity(ActivityGame.class, gameIntent(false)).setup().get();
        assertEquals(View.GONE, vis(plain, R.id.rlProgressBarTimer));

        ActivityController<ActivityGame> game = Robolectric.buildActivity(ActivityGame.class, gameIntent(true)).setup();
        ActivityGame activity = game.get();
        GameState g = activity.getGameBean();
        assertEquals(View.VISIBLE, vis(activity, R.id.rlProgressBarTimer));
        assertEquals(View.VISIBLE, vis(activity, R.id.btnPause));
        click(activity, R.id.btnPause);
        assertEquals("PAUSED", g.getStatus());
        assertEquals(View.INVISIBLE, vis(activity, R.id.btnPause));
        assertEquals(View.VISIBLE, vis(activity, R.id.btnResume));
        // Pausing shows both resume buttons, and either one resumes the game.
        assertEquals(View.VISIBLE, vis(activity, R.id.btnBigResume));
        click(activity, R.id.btnBigResume);
        assertEquals("RUNNING", g.getStatus());
        assertEquals(View.INVISIBLE, vis(activity, R.id.btnBigResume));
        click(activity, R.id.btnPause);
        click(activity, R.id.btnResume);
        assertEquals("RUNNING", g.getStatus());
        assertEquals(View.VISIBLE, vis(activity, R.id.btnPause));
        game.pause().stop();

        // The bean is changed after create and start but before postCreate and resume run.
        ActivityController<ActivityGame> timed = Robolectric.buildActivity(ActivityGame.class, gameIntent(true)).create().start();
        timed.get().getGameBean().setStartX(1);
        timed.postCreate(null).resume().visible();
        View result = timed.get().findViewById(R.id.resultLayer);
        // waitFor returns whether the condition came true, so a game that never times out fails
        // here.
        assertTrue(waitFor(() -> result.getVisibility() == View.VISIBLE));
        assertEquals("GAME_OVER", timed.get().getGameBean().getStatus());
        // After game over the pause button is disabled.
        assertFalse(timed.get().findViewById(R.id.btnPause).isEnabled());
        timed.pause().stop();
    }

    /** Game over shows score, best score and ribbon; next game, cart, enhance and leaderboard (sign-in first). */
    @Test
    public void gameOverShowsResultAndActions() {
        // Signed out, so the leaderboard button must start sign-in first.
        GoogleSignIn.getClient(org.robolectric.RuntimeEnvironment.getApplication(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        // A stored best of 10 for this grid size and mode, and 11 earlier game overs, before this
        // game.
        prefs().edit().putInt(HighScoreManager.buildScorePreferenceKey(false, "MEDIUM", "GM_PACK_PER_7"), 10)
                .putInt(GAME_OVERS, 11).commit();
        ActivityController<ActivityGame> game = startGame(gameIntent(false));
        ActivityGame activity = game.get();
        // A balance of 50 beats the stored 10, so the best becomes 50 and the ribbon shows.
        activity.getGameBean().setBalance(50);
        // The board is set up so that dropping piece 0 on the returned cell ends the game.
        int[] target = prepareLastDrop(activity);
        drag(activity, 0, target[0], target[1]);

        assertEquals(View.VISIBLE, vis(activity, R.id.resultLayer));
        assertEquals("50", text(activity, R.id.txtResultScore));
        assertEquals("50", text(activity, R.id.txtResultHighScore));
        assertEquals(View.VISIBLE, vis(activity, R.id.imgRibbonPrizeOnResultLayer));
        assertEquals(View.VISIBLE, vis(activity, R.id.btnEnhanceGame));
        assertEquals(View.VISIBLE, vis(activity, R.id.signInButton));

        activity.findViewById(R.id.btnLeaderboardFromResult).performClick();
        assertEquals("com.google.android.gms.auth.api.signin.SIGN_IN",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(ActivityPurchase.class.getName(), click(activity, R.id.btnCartFromResult).getComponent().getClassName());
        assertEquals(ActivityPurchase.class.getName(), click(activity, R.id.btnEnhanceGame).getComponent().getClassName());
        Intent next = click(activity, R.id.btnNextGameFromResult);
        assertEquals(ActivityGame.class.getName(), next.getComponent().getClassName());
        // The next game keeps the mode and grid size and starts fresh instead of resuming.
        assertEquals("GM_PACK_PER_7", next.getStringExtra(P + "EXTRA_GAME_MODE"));
        assertEquals("MEDIUM", next.getStringExtra(P + "EXTRA_GRID_SIZE"));
        assertFalse(next.getBooleanExtra(P + "EXTRA_RESUME_GAME", true));
        stop(game);
    }

    /** Game-over rules: the ribbon needs a stored nonzero best that is beaten; the enhance button needs 12 game overs and something still locked. */
    @Test
    public void ribbonAndEnhanceButtonRules() {
        ActivityGame activity = Robolectric.buildActivity(ActivityGame.class, gameIntent(false)).setup().get();
        View ribbon = activity.findViewById(R.id.imgRibbonPrizeOnResultLayer);
        View enhance = activity.findViewById(R.id.btnEnhanceGame);
        activity.getGameBean().setBalance(50);
        activity.showGameOver();
        // With no stored best, 50 becomes the best without showing the ribbon.
        assertEquals(View.INVISIBLE, ribbon.getVisibility());
        assertEquals("50", text(activity, R.id.txtResultHighScore));
        activity.showGameOver();
        // 50 now only equals the stored best and does not beat it, so there is still no ribbon.
        assertEquals(View.INVISIBLE, ribbon.getVisibility());

        prefs().edit().putInt(GAME_OVERS, 11).commit();
        activity.showGameOver();
        // 11 game overs are not enough for the enhance button.
        assertEquals(View.GONE, enhance.getVisibility());
        prefs().edit().putInt(GAME_OVERS, 12).commit();
        UnlockPreferences.setAllGameModesUnlocked(activity, true);
        activity.showGameOver();
        // At 12 game overs, the button still stays hidden while everything it could sell is
        // unlocked. That holds for all modes unlocked, and for grid sizes, pack 10 and challenge
        // unlocked.
        assertEquals(View.GONE, enhance.getVisibility());
        UnlockPreferences.setAllGameModesUnlocked(activity, false);
        UnlockPreferences.setAllGridSizesUnlocked(activity, true);
        UnlockPreferences.setGameModePackPer10Unlocked(activity, true);
        UnlockPreferences.setGameModeChallengeUnlocked(activity, true);
        activity.showGameOver();
        assertEquals(View.GONE, enhance.getVisibility());
        UnlockPreferences.setGameModeChallengeUnlocked(activity, false);
        activity.showGameOver();
        // With challenge locked again, the button appears.
        assertEquals(View.VISIBLE, enhance.getVisibility());
    }

    /** Leaving saves the game; a resume start (directly, and through home's Resume) restores it once. */
    @Test
    public void leavingSavesAndResumeRestores() {
        ActivityController<ActivityGame> game = startGame(gameIntent(false));
        GameState g = game.get().getGameBean();
        // A real move makes the saved board differ from a fresh one.
        playValidMove(game.get());
        g.setBalance(123);
        // The board is snapshotted as text and compared after each restore.
        String board = board(g);
        stop(game);
        assertFalse(prefs().getString(SAVE, "").isEmpty());

        ActivityController<ActivityGame> resumed = Robolectric.buildActivity(ActivityGame.class,
                gameIntent(false).putExtra(P + "EXTRA_RESUME_GAME", true)).setup();
        assertEquals(board, board(resumed.get().getGameBean()));
        assertEquals(123, resumed.get().getGameBean().getBalance());
        // Restoring sets the save to "", so the same save is never restored twice.
        assertEquals("", prefs().getString(SAVE, null));
        // Stopping the resumed game saves it again, so home's Resume button below finds a save.
        resumed.pause().stop();

        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        assertTrue(home.findViewById(R.id.btnResumeGame).isEnabled());
        home.findViewById(R.id.btnResumeGame).performClick();
        Intent selection = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityGameSelection.class.getName(), selection.getComponent().getClassName());
        ActivityGameSelection menu = Robolectric.buildActivity(ActivityGameSelection.class, selection).setup().get();
        // The selection screen forwards straight to the game with the resume flag, without any
        // click.
        Intent restart = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityGame.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra(P + "EXTRA_RESUME_GAME", false));
        GameState again = Robolectric.buildActivity(ActivityGame.class, restart).setup().get().getGameBean();
        assertEquals(board, board(again));
        assertEquals(123, again.getBalance());
    }

    /** The game's share button shares the screenshot JPEG and the store link. */
    @Test
    public void shareButtonSendsImage() throws Exception {
        ActivityGame activity = Robolectric.buildActivity(ActivityGame.class, gameIntent(false)).setup().get();
        // Reuses HomeTest's check of the share chooser's image and link.
        HomeTest.assertShareChooser(click(activity, R.id.btnShare));
    }
}
