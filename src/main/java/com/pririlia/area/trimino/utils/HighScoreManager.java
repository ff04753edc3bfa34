/*
 * Keeps the best score for each configuration in preferences and syncs these scores with Play
 * Games leaderboards. Scores are stored under keys built from the timer flag, grid size and game
 * mode, each with a matching date key. updateHighScore keeps the best score and submits every
 * finished result to the leaderboard for its grid and mode. checkForLeaderboard works the other
 * way: it loads the player's leaderboard entry and hands it to LeaderboardSubmitListener, which
 * uploads the local best when it is higher.
 */
package com.pririlia.area.trimino.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.model.GameState;
import com.pririlia.area.trimino.premium.release.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;

import java.util.Calendar;

public class HighScoreManager {

    /**
     * Returns the best score for this configuration. With 500 stored, a result of 420 leaves
     * preferences untouched and returns 500, though 420 is still submitted. A result of 620 stores
     * 620 with today's date and returns it. A stored 0 counts as no score, so any result is
     * written, even a lower one.
     */
    public static int updateHighScore(Context context, GameState gameState) {
        int result = gameState.getBalance();
        String strHighScorePreferenceTag = HighScoreManager.buildScorePreferenceKey(gameState.isActive(), gameState.getLabel(), gameState.getGameMode());
        Log.v("ASG.Log", "Marlo strHighScorePreferenceTag = " + strHighScorePreferenceTag);
        SharedPreferences sp = AppUtils.getPreferences(context);
        int oldHighScore = sp.getInt(strHighScorePreferenceTag, 0);
        int newHighScore;
        if (oldHighScore != 0) {
            Log.v("ASG.Log", "Marlo oldHighScore = " + oldHighScore);
            if (result > oldHighScore) {
                newHighScore = result;
            } else {
                newHighScore = oldHighScore;
            }
        } else {
            newHighScore = result;
        }

        // The date is written only together with a new score, so it records when the current best
        // was set.
        if ((newHighScore > oldHighScore) || (oldHighScore == 0)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(strHighScorePreferenceTag, newHighScore);
            Log.v("ASG.Log", "Marlo newHighScore = " + newHighScore);
            String newHighScoreDate = AppUtils.formatDate(Calendar.getInstance().getTime());
            editor.putString(HighScoreManager.buildScoreDatePreferenceKey(gameState.isActive(), gameState.getLabel(), gameState.getGameMode()), newHighScoreDate);
            Log.v("ASG.Log", "Marlo newHighScoreDate = " + newHighScoreDate);
            editor.apply();
        }
        // Submits this game's result, not the returned best.
        HighScoreManager.submitScoreToLeaderboard(context, result, gameState.getLabel(), gameState.getGameMode());
        return newHighScore;
    }

    /**
     * For example, true, MEDIUM and GM_CHALLENGE give
     * ...PREFIX_TIMER_true_GRID_SIZE_MEDIUM_GAME_MODE_GM_CHALLENGE. The date key is the same
     * string plus _DATE, so both keys must be built from the same three values.
     */
    public static String buildScorePreferenceKey(boolean timerState, String gridSize, String gameMode) {
        String result = "com.pririlia.area.trimino.EXTRA_PREFERENCE_SCORE_PREFIX_TIMER_" + timerState + "_GRID_SIZE_" + gridSize + "_GAME_MODE_" + gameMode;
        Log.v("ASG.Log", "Marlo EXTRA_PREFERENCE_SCORE chain = " + result);
        return result;
    }

    /**
     * Returns 0 for a null context or for a configuration never scored, the same value
     * updateHighScore treats as no score.
     */
    public static int getStoredHighScore(Context context, boolean timerState, String gridSize, String gameMode) {
        if (context != null) {
            String strPrefKey = HighScoreManager.buildScorePreferenceKey(timerState, gridSize, gameMode);
            SharedPreferences sp = AppUtils.getPreferences(context);
            return sp.getInt(strPrefKey, 0);
        } else {
            return 0;
        }
    }

    public static String buildScoreDatePreferenceKey(boolean timerState, String label, String gameMode) {
        String result = "com.pririlia.area.trimino.EXTRA_PREFERENCE_SCORE_PREFIX_TIMER_" + timerState + "_GRID_SIZE_" + label + "_GAME_MODE_" + gameMode + "_DATE";
        Log.v("ASG.Log", "Marlo EXTRA_PREFERENCE_SCORE_DATE chain = " + result);
        return result;
    }

    /**
     * Does nothing unless a Google account is signed in and the grid size and mode map to a
     * leaderboard.
     */
    public static void submitScoreToLeaderboard(Context context, int result, String gridSize, String gameMode) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null) {
            String leaderboardToUpdate = HighScoreManager.getLeaderboardId(context, gridSize, gameMode);
            if (leaderboardToUpdate != null) {
                Log.v("ASG.Log", "Tobin Submit score " + result + " for LB "+  leaderboardToUpdate);
                Games.getLeaderboardsClient(context, account).submitScore(leaderboardToUpdate, result);
            }
        }
    }

    /**
     * Only MEDIUM and LARGE grids combined with GM_PACK_PER_7, GM_PACK_PER_10 or GM_CHALLENGE have
     * a leaderboard. Any other pair, such as a SMALL grid, yields null. Matching here is
     * case-sensitive.
     */
    public static String getLeaderboardId(Context context, String gridSize, String gameMode) {
        String leaderboardToUpdate = null;
        switch (gridSize) {
            case "MEDIUM":
                switch (gameMode) {
                    case "GM_PACK_PER_7":
                        leaderboardToUpdate = context.getString(R.string.leaderboard_pack_per_7__medium_grid);
                        break;
                    case "GM_PACK_PER_10":
                        leaderboardToUpdate = context.getString(R.string.leaderboard_pack_per_9__medium_grid);
                        break;
                    case "GM_CHALLENGE":
                        leaderboardToUpdate = context.getString(R.string.leaderboard_challenge__medium_grid);
                        break;
                }
                break;
            case "LARGE":
                switch (gameMode) {
                    case "GM_PACK_PER_7":
                        leaderboardToUpdate = context.getString(R.string.leaderboard_pack_per_7__large_grid);
                        break;
                    case "GM_PACK_PER_10":
                        leaderboardToUpdate = context.getString(R.string.leaderboard_pack_per_9__large_grid);
                        break;
                    case "GM_CHALLENGE":
                        leaderboardToUpdate = context.getString(R.string.leaderboard_challenge__large_grid);
                        break;
                }
                break;
        }
        return leaderboardToUpdate;
    }

    /**
     * Compares the id case-insensitively with each of the six leaderboard ids and loads the
     * player's score for the one that matches, so an unknown id loads nothing.
     */
    public static void checkForLeaderboard(AppCompatActivity activity, GoogleSignInAccount account, String leaderboardId) {
        Log.v("ASG.Log", "Tobin Beg of checkForLB " + leaderboardId);
        LeaderboardsClient client = Games.getLeaderboardsClient(activity, account);
        if (activity.getString(R.string.leaderboard_pack_per_7__medium_grid).equalsIgnoreCase(leaderboardId)) {
            loadLeaderboardScore(client, activity, account,"MEDIUM", "GM_PACK_PER_7",  activity.getString(R.string.leaderboard_pack_per_7__medium_grid));
        }
        if (activity.getString(R.string.leaderboard_pack_per_9__medium_grid).equalsIgnoreCase(leaderboardId)) {
            loadLeaderboardScore(client, activity, account, "MEDIUM", "GM_PACK_PER_10", activity.getString(R.string.leaderboard_pack_per_9__medium_grid));
        }
        if (activity.getString(R.string.leaderboard_challenge__medium_grid).equalsIgnoreCase(leaderboardId)) {
            loadLeaderboardScore(client, activity, account, "MEDIUM", "GM_CHALLENGE",  activity.getString(R.string.leaderboard_challenge__medium_grid));
        }
        if (activity.getString(R.string.leaderboard_pack_per_7__large_grid).equalsIgnoreCase(leaderboardId)) {
            loadLeaderboardScore(client, activity, account, "LARGE", "GM_PACK_PER_7",  activity.getString(R.string.leaderboard_pack_per_7__large_grid));
        }
        if (activity.getString(R.string.leaderboard_pack_per_9__large_grid).equalsIgnoreCase(leaderboardId)) {
            loadLeaderboardScore(client, activity, account, "LARGE", "GM_PACK_PER_10", activity.getString(R.string.leaderboard_pack_per_9__large_grid));
        }
        if (activity.getString(R.string.leaderboard_challenge__large_grid).equalsIgnoreCase(leaderboardId)) {
            loadLeaderboardScore(client, activity, account, "LARGE", "GM_CHALLENGE",  activity.getString(R.string.leaderboard_challenge__large_grid));
        }
    }

    /**
     * The fetch is asynchronous. The listener compares and submits only on success, and nothing is
     * attached for failure.
     */
    private static void loadLeaderboardScore(LeaderboardsClient client, AppCompatActivity activity, GoogleSignInAccount account, String gridSize, String gameMode, String leaderboardId) {
        Log.v("ASG.Log", "Tobin Beg of checkForLB "+  gridSize + "-" + gameMode);
        client.loadCurrentPlayerLeaderboardScore(leaderboardId, 2, 0).addOnSuccessListener(new LeaderboardSubmitListener(gridSize, gameMode, activity, account, leaderboardId));
    }
}
