/*
 * Dialog click handler that, while the host's activity reference still holds an activity that is
 * not finishing, logs the counter event ASG_RewVideo_Hint_Declined and then resumes the game.
 */
package com.pririlia.area.trimino.game;

import android.content.DialogInterface;

import com.pririlia.area.trimino.ActivityGame;
import com.pririlia.area.trimino.utils.AnalyticsLogger;

class DeclineHintListener implements DialogInterface.OnClickListener {
    final GameScreenHelper host;

    DeclineHintListener(GameScreenHelper gameScreenHelper) {
        host = gameScreenHelper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (host.activityRef != null) {
            if (host.activityRef.get() != null) {
                if (!host.activityRef.get().isFinishing()) {
                    // The activity is read through get() at each use and must be an ActivityGame,
                    // or the cast below throws.
                    AnalyticsLogger.logCounterEvent(
                            host.activityRef.get(),
                            "ASG"
                                    + "_"
                                    + "RewVideo"
                                    + "_"
                                    + "Hint"
                                    + "_"
                                    + "Declined");
                    ((ActivityGame) host.activityRef.get()).resumeGame();
                }
            }
        }
    }
}
