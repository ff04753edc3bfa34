/*
 * Robolectric tests of the high-score screen and of HighScoreManager. record builds a GameState
 * from a grid label, mode, timer flag and balance and passes it to updateHighScore, which stores
 * the result in the app preferences that ActivityHighScores reads during setup; this is why scores
 * are recorded before the activity is built. leaderboardScore and the sign-in checks go through
 * the Games and GoogleSignIn clients, and each test signs out first so that it starts with no
 * account.
 */
package com.pririlia.area.trimino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.pririlia.area.trimino.model.GameState;
import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.AppUtils;
import com.pririlia.area.trimino.utils.HighScoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HighScoresTest {

    /**
     * One application context is used by record and leaderboardScore, so both work on the same
     * preferences and clients.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns what updateHighScore returns, which highScoreRules shows is the best stored value
     * after the update: recording 50 and then 40 returns 50 both times.
     */
    private int record(boolean timer, String grid, String mode, int balance) {
        GameState state = new GameState();
        state.setLabel(grid);
        state.setGameMode(mode);
        state.setActive(timer);
        // The balance is the score being recorded.
        state.setBalance(balance);
        return HighScoreManager.updateHighScore(context, state);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The one-element array lets the success listener write the score back. The method returns -1
     * if the listener has not run before it returns, so it relies on the task completing at once.
     * A missing player score reads as 0.
     */
    private long leaderboardScore(String id) {
        long[] score = {-1};
        Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context)).loadCurrentPlayerLeaderboardScore(id, 2, 0)
                .addOnSuccessListener(result -> score[0] = result.get() == null ? 0 : result.get().getRawScore());
        return score[0];
    }

    /** Scores and dates shown, sign in / out, a leaderboard opens and a higher local score is submitted. */
    @Test
    public void highScoresSignInAndLeaderboard() {
        GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        // The pack-per-10 medium record is compared against this pack-per-9 board, which matches
        // the id mapping asserted in highScoreRules.
        String board = context.getString(R.string.leaderboard_pack_per_9__medium_grid);
        // Submitting with no account gives the board a known baseline. Adding 1000 to whatever the
        // board holds makes the local score higher, so the later submission must replace it; a
        // baseline of 1 gives a local score of 1001.
        Games.getLeaderboardsClient(context, null).submitScore(board, 1);
        int local = (int) leaderboardScore(board) + 1000;
        record(false, "MEDIUM", "GM_PACK_PER_10", local);

        ActivityHighScores scores = Robolectric.buildActivity(ActivityHighScores.class).setup().get();
        // The expected text goes through AppUtils.formatNumber, so digit grouping matches what the
        // screen shows.
        assertEquals(AppUtils.formatNumber(local), text(scores, R.id.tvScoreGridMediumGameModePackPer10WithoutTimer));
        // Only the current year is checked, so the test does not depend on the exact date format.
        assertTrue(text(scores, R.id.tvDateGridMediumGameModePackPer10WithoutTimer)
                .contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        // A combination that was never recorded shows "0" and a date of " - ".
        assertEquals("0", text(scores, R.id.tvScoreGridLargeGameModeChallengeWithoutTimer));
        assertEquals(" - ", text(scores, R.id.tvDateGridLargeGameModeChallengeWithoutTimer));
        // With no account after the sign-out, only the sign-in button is offered.
        assertEquals(View.INVISIBLE, scores.findViewById(R.id.tvGoogleSignOut).getVisibility());

        scores.findViewById(R.id.signInButton).performClick();
        Intent signIn = shadowOf(scores).getNextStartedActivity();
        // Feeding an OK result back to the activity completes sign-in, and the two controls swap
        // visibility.
        shadowOf(scores).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("authAccount", "player@example.com"));
        assertEquals(View.VISIBLE, scores.findViewById(R.id.tvGoogleSignOut).getVisibility());
        assertEquals(View.INVISIBLE, scores.findViewById(R.id.signInButton).getVisibility());

        scores.findViewById(R.id.btnLBGridMediumGameModePackPer9WithoutTimer).performClick();
        // Idling the main looper runs work posted by the leaderboard click before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(scores).getNextStartedActivity();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", shown.getAction());
        assertEquals(board, shown.getStringExtra("leaderboard_id"));
        // Once the board is opened it holds the local score, so the higher local best was
        // submitted on the way.
        assertEquals(local, leaderboardScore(board));

        // Signing out swaps the controls back and clears the last signed-in account.
        scores.findViewById(R.id.tvGoogleSignOut).performClick();
        assertEquals(View.INVISIBLE, scores.findViewById(R.id.tvGoogleSignOut).getVisibility());
        assertEquals(View.VISIBLE, scores.findViewById(R.id.signInButton).getVisibility());
        assertNull(GoogleSignIn.getLastSignedInAccount(context));
    }

    /** Share on high scores starts a chooser with the screenshot and the store link. */
    @Test
    public void shareFromHighScores() throws Exception {
        ActivityHighScores scores = Robolectric.buildActivity(ActivityHighScores.class).setup().get();
        scores.findViewById(R.id.btnShare).performClick();
        HomeTest.assertShareChooser(shadowOf(scores).getNextStartedActivity());
    }

    /** HighScoreManager: keys by timer, grid and mode with a "_DATE" twin; the larger score kept, a stored 0 counting as none; leaderboard ids. */
    @Test
    public void highScoreRules() {
        // Signs out so that recording scores does not involve an account.
        GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        String key = HighScoreManager.buildScorePreferenceKey(true, "LARGE", "GM_CHALLENGE");
        // Only the parts of the key are checked, not their layout; the timer flag alone is enough
        // to change the key.
        assertTrue(key.contains("true") && key.contains("LARGE") && key.contains("GM_CHALLENGE"));
        assertNotEquals(key, HighScoreManager.buildScorePreferenceKey(false, "LARGE", "GM_CHALLENGE"));
        assertEquals(key + "_DATE", HighScoreManager.buildScoreDatePreferenceKey(true, "LARGE", "GM_CHALLENGE"));

        // The values 50, 40 and 60 show that the larger score wins: 40 leaves 50 in place and 60
        // replaces it.
        assertEquals(50, record(true, "LARGE", "GM_CHALLENGE", 50));
        assertEquals(50, record(true, "LARGE", "GM_CHALLENGE", 40));
        assertEquals(60, record(true, "LARGE", "GM_CHALLENGE", 60));
        SharedPreferences prefs = AppUtils.getPreferences(context);
        assertEquals(60, prefs.getInt(key, 0));
        // The no-timer key was never written, so it reads 0.
        assertEquals(0, HighScoreManager.getStoredHighScore(context, false, "LARGE", "GM_CHALLENGE"));
        // A stored 0 with its date removed counts as an empty slot, so -5 is kept even though it
        // is below 0, and a date is written for it.
        prefs.edit().putInt(key, 0).remove(key + "_DATE").apply();
        assertEquals(-5, record(true, "LARGE", "GM_CHALLENGE", -5));
        assertTrue(prefs.contains(key + "_DATE"));

        // Both pack-per-10 grids map to pack-per-9 boards, while a small grid with pack-per-7 has
        // no board and returns null.
        assertEquals(context.getString(R.string.leaderboard_pack_per_9__medium_grid),
                HighScoreManager.getLeaderboardId(context, "MEDIUM", "GM_PACK_PER_10"));
        assertEquals(context.getString(R.string.leaderboard_pack_per_9__large_grid),
                HighScoreManager.getLeaderboardId(context, "LARGE", "GM_PACK_PER_10"));
        assertNull(HighScoreManager.getLeaderboardId(context, "SMALL", "GM_PACK_PER_7"));
    }
}
