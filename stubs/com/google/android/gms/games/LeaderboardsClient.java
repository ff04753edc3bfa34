// Stand-in for the Play games leaderboards client: keeps the best submitted score of each
// leaderboard in memory and hands back an intent that would show a leaderboard.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {

    private static final String TAG = "LeaderboardsClient";
    private static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    private static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
    private static final Map<String, Long> BEST_SCORES = new HashMap<>();

    LeaderboardsClient() {
    }

    /** The intent that shows the leaderboard, carrying its id. */
    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARD);
        intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        return Task.succeeded(intent);
    }

    /** Submits a score; the leaderboard keeps the best one. */
    public void submitScore(String leaderboardId, long score) {
        synchronized (BEST_SCORES) {
            // The higher score always wins, kept across clients only while the process lives,
            // unlike Play games, which honours lower-is-better leaderboards and keeps scores on
            // its server.
            BEST_SCORES.merge(leaderboardId, score, Math::max);
        }
        Log.v(TAG, "Score " + score + " submitted to " + leaderboardId);
    }

    /** Loads the player's score on the leaderboard; the value is null when none was submitted. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
        Long best;
        synchronized (BEST_SCORES) {
            best = BEST_SCORES.get(leaderboardId);
        }
        return Task.succeeded(new AnnotatedData<>(best == null ? null : new LeaderboardScore(best)));
    }
}
