/*
 * Runs on the UI thread once the timer runs out. If the activity is still alive, it counts the
 * game over and then asks the activity, which must be an ActivityGame, to show the game-over
 * screen.
 */
package com.pririlia.area.trimino.utils;

import android.util.Log;

import com.pririlia.area.trimino.ActivityGame;

class GameOverRunnable implements Runnable {
    final GameTimerThread timerThread;

    GameOverRunnable(GameTimerThread timerThread) {
        this.timerThread = timerThread;
    }

    @Override
    public void run() {
        if ((timerThread.activityRef != null) && (timerThread.activityRef.get() != null) && (!timerThread.activityRef.get().isFinishing())) {
            EnhanceGameButtonHelper.incrementGameOverCounter(timerThread.activityRef.get());
            ((ActivityGame) timerThread.activityRef.get()).showGameOver();
            Log.v("ASG.Log", "Launch the GameOver into the Thread");
        }
    }
}
