/*
 * Decides when to offer an enhance-game button, using a game-over count kept in preferences and
 * the unlock state. GameOverRunnable raises the count and shouldShowEnhanceGameButton reads it.
 */
package com.pririlia.area.trimino.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class EnhanceGameButtonHelper {
    /**
     * Sentinel returned for a null context; incrementGameOverCounter skips its write when it sees
     * this value.
     */
    private static int defaultCounter = -100;

    /**
     * False until 12 game overs, and false once all game modes are unlocked. Otherwise true if
     * some grid size or game-mode pack is still locked. A count of 11 hides the button; 12 with a
     * locked grid size shows it.
     */
    public static boolean shouldShowEnhanceGameButton(AppCompatActivity context) {
        int counter = EnhanceGameButtonHelper.getGameOverCounter(context);
        Log.v("ASG.Log", "getEnhanceGameButtonVisibility = " + counter);
        if (counter < 12) {
            return false;
        } else if (UnlockPreferences.isAllGameModesUnlocked(context)) {
            return false;
        } else {
            return !UnlockPreferences.isAllGridSizesUnlocked(context) || !UnlockPreferences.hasAllGameModePacks(context);
        }
    }

    public static void incrementGameOverCounter(AppCompatActivity context) {
        int counter = EnhanceGameButtonHelper.getGameOverCounter(context);
        if (counter != defaultCounter) {
            counter += 1;
            EnhanceGameButtonHelper.setGameOverCounter(context, counter);
            Log.v("ASG.Log", "new gameOverCounterForEnhanceGameButtonInPrefs = " + counter);
        }
    }

    private static int getGameOverCounter(Context context) {
        if (context != null) {
            SharedPreferences sp = AppUtils.getPreferences(context);
            return sp.getInt("com.pririlia.area.trimino.EXTRA_PREFERENCE_GAME_OVER_COUNTER_FOR_ENHANCE_GAME_BUTTON", 0);
        } else {
            return defaultCounter;
        }
    }

    private static void setGameOverCounter(Context context, int counter) {
        if (context != null) {
            SharedPreferences sp = AppUtils.getPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("com.pririlia.area.trimino.EXTRA_PREFERENCE_GAME_OVER_COUNTER_FOR_ENHANCE_GAME_BUTTON", counter);
            editor.apply();
        }
    }
}
