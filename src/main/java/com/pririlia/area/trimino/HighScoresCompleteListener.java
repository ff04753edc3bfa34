package com.pririlia.area.trimino;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Clears the leaderboard id when the task ends, whether it succeeded or failed.
 */
class HighScoresCompleteListener implements OnCompleteListener<Void> {

    final ActivityHighScores activity;

    HighScoresCompleteListener(ActivityHighScores activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(final Task<Void> task) {
        activity.setLeaderboardId(null);
    }
}
