/*
 * Counts down a game's time limit on a background thread, in frames of about 33 ms. Each counted
 * frame writes the progress into the game state through setStartX and posts a ProgressBarUpdater
 * to the UI thread. A nonzero startY in the state adds time once and is then cleared. When the
 * frames run out, the piece motion and saved grid are reset and a GameOverRunnable is posted.
 */
package com.pririlia.area.trimino.utils;

import android.content.res.Resources;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.model.GameState;
import com.pririlia.area.trimino.premium.release.R;

import java.lang.ref.WeakReference;

public class GameTimerThread extends Thread {
    final WeakReference<AppCompatActivity> activityRef;
    private final WeakReference<GameState> gameBeanRef;
    private boolean running = true;
    private int maxProgress;
    private int timeFactor;
    int progress;

    /**
     * Progress resumes from the state's startX, so a saved game goes on with the time it had left.
     */
    public GameTimerThread(AppCompatActivity activity, GameState gameState) {
        activityRef = new WeakReference<>(activity);
        gameBeanRef = new WeakReference<>(gameState);
        Resources resources = activity.getResources();
        maxProgress = resources.getInteger(R.integer.max_value_progressbar);
        timeFactor = GameTimerThread.getTimeFactor(gameState);
        progress = gameState.getStartX();
    }

    @Override
    public void run() {
        Looper.prepare();

        // Init the gameBean
        while ((gameBeanRef == null) && running) {
            // The game thread was started before the game was instantiated.
            try {
                Log.v("ASG.Log", "GameThread started before GameBean assignment");
                Thread.sleep(100);
            } catch (InterruptedException e) {
                running = false;
                Log.v("ASG.Log", "InterruptedException - Thread name = " + getName());
                e.printStackTrace();
            }
        }

        // Number of frames a full bar lasts: timeFactor 120 gives 3600. framesLeft scales that by
        // the fill, so with maxProgress 1000 and progress 500 it starts at 1800.
        int nbrOf30msInTimeFactor = timeFactor * 30;
        int framesLeft = progress * nbrOf30msInTimeFactor / maxProgress;
        while ((framesLeft > 0) && running) {
            long startTime = System.currentTimeMillis();
            // While the game is finished or its state is gone, frames do not count down but the
            // loop keeps sleeping.
            // Read once per frame: the collector may clear the reference between two reads.
            GameState gameState = gameBeanRef == null ? null : gameBeanRef.get();
            if ((gameState != null) && (!gameState.isFinished())) {
                framesLeft -= 1;
                int startY = gameState.getStartY();
                if (startY != 0) {
                    // Bonus time. With maxProgress 1000, timeFactor 120 and startY 6, progress
                    // rises by 6*1000/120 = 50, capped at a full bar, and framesLeft is recomputed
                    // from the new progress.
                    progress += startY * maxProgress / timeFactor;
                    if (progress > maxProgress) {
                        progress = maxProgress;
                    }
                    framesLeft = progress * nbrOf30msInTimeFactor / maxProgress;
                    gameState.setStartY(0);
                } else {
                    // With no bonus, progress is derived back from the remaining frames, so the
                    // bar shrinks by one frame's share on each tick.
                    progress = maxProgress * framesLeft / nbrOf30msInTimeFactor;
                }
                gameState.setStartX(progress);

                // Update the progress bar using the UI thread
                AppCompatActivity activity = activityRef == null ? null : activityRef.get();
                if ((activity != null) && (!activity.isFinishing())) {
                    activity.runOnUiThread(new ProgressBarUpdater(this));
                }
            }
            // Sleeps for whatever is left of the 33 ms frame; a frame that took longer gets no
            // sleep.
            long frameTime = 33 - (System.currentTimeMillis() - startTime);
            // Check if we need to sleep
            if (frameTime > 0) {
                try {
                    Thread.sleep(frameTime);
                } catch (InterruptedException e) {
                    running = false;
                    Log.v("ASG.Log", "InterruptedException - Thread name = " + getName());
                    e.printStackTrace();
                }
            }
        }
        // Game over
        if (framesLeft <= 0) {
            // Reached only after a countdown to zero; an interrupt with frames still left ends the
            // thread without a game over.
            GameState gameState = gameBeanRef == null ? null : gameBeanRef.get();
            if (gameState != null) {
                gameState.resetPieceMotion();
                gameState.setSavedGrid(null);
            }
            AppCompatActivity activity = activityRef == null ? null : activityRef.get();
            if ((activity != null) && (!activity.isFinishing())) {
                activity.runOnUiThread(new GameOverRunnable(this));
            }
        }
    }

    /**
     * MEDIUM maps to 121, SMALL to 120 and anything else to 122. A larger factor means more frames
     * for a full bar and less progress per unit of startY.
     */
    public static int getTimeFactor(GameState gameState) {
        int timeFactor;
        String label = gameState.getLabel();
        if ("MEDIUM".equalsIgnoreCase(label)) {
            timeFactor = 121;
        } else if ("SMALL".equalsIgnoreCase(label)) {
            timeFactor = 120;
        } else {
            timeFactor = 122;
        }
        return timeFactor;
    }
}
