/*
 * Copies the timer's current progress into the progress bar on the UI thread. It does nothing when
 * the activity is gone or finishing, or has no such bar.
 */
package com.pririlia.area.trimino.utils;

import android.widget.ProgressBar;

import com.pririlia.area.trimino.premium.release.R;

class ProgressBarUpdater implements Runnable {
    final GameTimerThread timerThread;

    ProgressBarUpdater(GameTimerThread timerThread) {
        this.timerThread = timerThread;
    }

    @Override
    public void run() {
        if ((timerThread.activityRef != null) && (timerThread.activityRef.get() != null) && (!timerThread.activityRef.get().isFinishing())) {
            ProgressBar progressBar = timerThread.activityRef.get().findViewById(R.id.progressBarTimer);
            if (progressBar != null) {
                // Reads the progress when it runs, not when it was posted, so it may show a later
                // frame's value.
                progressBar.setProgress(timerThread.progress);
            }
        }
    }
}
