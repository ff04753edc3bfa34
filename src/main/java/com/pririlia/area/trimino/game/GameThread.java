/*
 * Drives rendering on its own thread at up to about 30 frames per second. It first polls the
 * surface view every 100 ms until a game state is available. It then draws a frame only while the
 * state is enabled, animating or dirty, and posts a UI-thread score update when dirty. The view is
 * held weakly, so the loop ends once the view is gone; setRunning(false) or an interrupt also ends
 * it.
 */
package com.pririlia.area.trimino.game;

import android.graphics.Canvas;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.model.GameState;

import java.lang.ref.WeakReference;

public class GameThread extends Thread {

    // Handle to the surface manager object we interact with
    private final WeakReference<GameSurfaceView> viewRef;
    // Game state to draw
    GameState gameBean = null;
    /**
     * Volatile so that a setRunning call from another thread is seen by the loop without locking.
     */
    private volatile boolean running = true;

    public GameThread(GameSurfaceView surfaceView, GameState gameState) {
        // get handles to some important objects
        viewRef = new WeakReference<>(surfaceView);
        this.gameBean = gameState;
    }

    @Override
    public void run() {
        Canvas c;
        Looper.prepare();
        while (gameBean == null && viewRef.get() != null && running) {
            try {
                Log.v("ASG.Log", "GameThread started before GameBean assignment");
                sleep(100);
                // Polls the view each 100 ms; a null result keeps the wait going.
                this.gameBean = viewRef.get().getGameBean();
            } catch (InterruptedException e) {
                running = false;
                Log.v("ASG.Log", "InterruptedException - Thread name = " + this.getName());
                e.printStackTrace();
            }
        }
        while (running && viewRef.get() != null) {
            long start_time = System.currentTimeMillis();

            // redraw only when something changed
            if (gameBean.isEnabled() || gameBean.isAnyRotating() || gameBean.isAnyTranslating() || gameBean.isDirty()) {

                synchronized (viewRef.get().getHolder()) {
                    c = null;
                    try {
                        // Enabled requests a single redraw: it is cleared here unless an animation
                        // still needs further frames.
                        if (!gameBean.isAnyRotating() && !gameBean.isAnyTranslating()) {
                            gameBean.setEnabled(false);
                        }
                        // lockCanvas can return null when the surface isn't ready, hence the null
                        // check before posting.
                        c = viewRef.get().getHolder().lockCanvas();
                        GameRenderer.drawFrame(viewRef.get().getContext(), c, gameBean);
                    } finally {
                        // do this in a finally so that if an exception is thrown
                        // during the above, we don't leave the Surface in an
                        // inconsistent state
                        if (c != null) {
                            viewRef.get().getHolder().unlockCanvasAndPost(c);
                        }
                    }
                }
                if (gameBean.isDirty()) {
                    AppCompatActivity activity = viewRef.get().getAppCompatActivity();
                    if (activity != null && !activity.isFinishing()) {
                        // Dirty stays set until the posted runnable clears it on the UI thread, so
                        // several posts can queue meanwhile.
                        activity.runOnUiThread(new ActivityRunnable(this, activity));
                    }
                }
            }
            // Target is 1000/30 = 33 ms per frame; e.g. a 10 ms frame sleeps 23 ms, and a frame
            // over 33 ms skips sleeping.
            long timeDiff = (1000 / 30) - (System.currentTimeMillis() - start_time);
            if (timeDiff >= 0) {
                try {
                    sleep(timeDiff);
                } catch (InterruptedException e) {
                    running = false;
                    Log.v("ASG.Log", "InterruptedException - Thread name = " + this.getName());
                    e.printStackTrace();
                }
            }
        }
    }

    public void setGameBean(GameState gameState) {
        this.gameBean = gameState;
        Log.v("ASG.Log", "GameThread.setGameBean()");
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
