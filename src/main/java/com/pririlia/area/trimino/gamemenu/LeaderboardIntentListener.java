/*
 * On success, launches the returned leaderboard intent with request code 1234, clears the host's
 * leaderboard id and logs a counter. The host is cast to ActivityHighScores without a check, so
 * any other activity type throws.
 */
package com.pririlia.area.trimino.gamemenu;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.ActivityHighScores;
import com.pririlia.area.trimino.utils.AnalyticsLogger;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Listener called when the leaderboard intent was successfully retrieved.
 */
final class LeaderboardIntentListener implements OnSuccessListener<Intent> {

    final AppCompatActivity activity;

    LeaderboardIntentListener(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Intent intent) {
        activity.startActivityForResult(intent, 1234);
        ((ActivityHighScores) activity).setLeaderboardId(null);
        AnalyticsLogger.logCounterEvent(activity, "ASG_Leaderboard_displayed_from_HS");
    }
}
