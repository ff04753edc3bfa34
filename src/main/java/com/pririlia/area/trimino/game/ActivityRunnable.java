/*
 * Posted by the game loop onto the UI thread; shows the score increment from the game state, then
 * clears its dirty flag to stop reposting.
 */
package com.pririlia.area.trimino.game;

import androidx.appcompat.app.AppCompatActivity;

class ActivityRunnable implements Runnable {
    final GameThread thread;
    final AppCompatActivity activity;

    ActivityRunnable(GameThread thread, AppCompatActivity activity) {
        this.thread = thread;
        this.activity = activity;
    }

    @Override
    public void run() {
        GameScreenHelper.showScoreIncrement(activity, thread.gameBean);
        thread.gameBean.setDirty(false);
    }
}
