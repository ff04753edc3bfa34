/*
 * Runs only when a Google Play task succeeds with an intent, so a failed task neither opens
 * anything nor clears the id.
 */
package com.pririlia.area.trimino;

import android.content.Intent;

import com.pririlia.area.trimino.utils.AnalyticsLogger;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Opens the leaderboard intent, then clears the leaderboard id and counts the display.
 */
class LeaderboardListener implements OnSuccessListener<Intent> {

    final ActivityGame activity;

    LeaderboardListener(ActivityGame activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final Intent intent) {
        // The request code 5678 is what the result of this launch carries back to the game
        // activity.
        activity.startActivityForResult(intent, 5678);
        // The id is cleared right after the launch call, not when the leaderboard screen closes.
        activity.setLeaderboardId(null);
        AnalyticsLogger.logCounterEvent(activity, "ASG_Leaderboard_displayed_from_Game");
    }
}
