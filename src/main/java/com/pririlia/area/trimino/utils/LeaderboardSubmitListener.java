/*
 * Compares the player's leaderboard entry with the local best and uploads the local best when the
 * leaderboard is behind. It carries the grid size, mode, activity, account and leaderboard id
 * captured when HighScoreManager started the fetch.
 */
package com.pririlia.area.trimino.utils;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.OnSuccessListener;

final class LeaderboardSubmitListener
        implements OnSuccessListener<AnnotatedData<LeaderboardScore>> {
    final String gridSize;
    final String gameMode;
    final AppCompatActivity activity;
    final GoogleSignInAccount account;
    final String leaderboardId;

    LeaderboardSubmitListener(String gridSize, String gameMode, AppCompatActivity activity, GoogleSignInAccount account, String leaderboardId){
        this.gridSize = gridSize;
        this.gameMode = gameMode;
        this.activity = activity;
        this.account = account;
        this.leaderboardId = leaderboardId;
    }

    @Override
    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScore) {
        Log.v("ASG.Log", "Tobin Beg of task.onSuccess() forLB " + gridSize + "-" + gameMode);
        // Reads the local best stored under timer flag false for this grid and mode.
        int localHighscore = HighScoreManager.getStoredHighScore(activity, false, gridSize, gameMode);
        Log.v("ASG.Log", "Tobin localHighscore forLB " + gridSize + "-" + gameMode + " = " + localHighscore);
        int intLeaderboardScore = 0;
        LeaderboardScore myLeaderboardScore = leaderboardScore.get();
        if (myLeaderboardScore != null) {
            // The raw score is a long and is narrowed to int so it can be compared with the int
            // stored locally.
            intLeaderboardScore = (int) myLeaderboardScore.getRawScore();
            Log.v("ASG.Log", "Tobin intLeaderboardScore forLB " + gridSize + "-" + gameMode + " = " + intLeaderboardScore);
        } else {
            Log.v("ASG.Log", "Tobin myLeaderboardScore=null forLB " + gridSize + "-" + gameMode);
        }
        // Submits when an entry exists and the local best is higher, or when there is no entry and
        // the local best is above 0. A local 800 over 650 submits 800; a local 0 with no entry
        // submits nothing.
        if((myLeaderboardScore != null) && (localHighscore  > intLeaderboardScore) || ((myLeaderboardScore == null) && (localHighscore > 0))) {
            Games.getLeaderboardsClient(activity, this.account).submitScore(leaderboardId, localHighscore);
            Log.v("ASG.Log", "Tobin submit " + localHighscore + " to replace " + intLeaderboardScore + " in the leaderboard " + gridSize + "-" + gameMode);
        }
    }
}
