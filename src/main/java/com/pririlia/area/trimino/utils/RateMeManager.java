/*
 * Keeps two counters and a flag in the app's shared preferences to decide when to show a rate-me
 * icon, a rate-me popup and a rating prompt. Callers bump the counters with the increment methods,
 * each of which reads the value, adds one and calls apply(). The should methods compare the stored
 * values against fixed thresholds. A null context makes reads return 0 or false and makes writes
 * do nothing.
 */
package com.pririlia.area.trimino.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class RateMeManager {

    public static boolean shouldShowRateMeIcon(AppCompatActivity activity) {
        // The icon shows from the seventh increment on: a stored 6 gives false, and 7 or more
        // gives true.
        return getRateMeIconCounter(activity) >= 7;
    }

    public static void incrementRateMeIconCounter(AppCompatActivity activity) {
        int newRateMeIconCounter = getRateMeIconCounter(activity) + 1;
        setRateMeIconCounter(activity, newRateMeIconCounter);
        Log.v("ASG.Log", "new counterToDisplayRateMeIcon = " + newRateMeIconCounter);
    }

    public static void incrementRateMePopupCounter(AppCompatActivity activity) {
        int newRateMePopUpDisplayCounter = getRateMePopupCounter(activity) + 1;
        setRateMePopupCounter(activity, newRateMePopUpDisplayCounter);
        Log.v("ASG.Log", "Sam new rateMePopUpDisplayCounter = "
                + newRateMePopUpDisplayCounter);
    }

    public static boolean shouldShowRateMePopup(AppCompatActivity activity) {
        // Needs at least two recorded popups: 1 gives false, and 2 gives true.
        return getRateMePopupCounter(activity) > 1;
    }

    public static boolean shouldAskForRating(AppCompatActivity activity) {
        int currentCount = getRateMeIconCounter(activity);
        Log.v("ASG.Log", "getCanWeAskForRating(activity) = " + getCanWeAskForRating(activity));
        if (getCanWeAskForRating(activity)) {
            // True on every eighth value. A counter of 7 gives 8 % 8 == 0, so true, as do 15 and
            // 23; a counter of 8 gives 9 % 8, so false. While the flag is false the result is
            // false.
            return (currentCount + 1) % 8 == 0;
        }
        return false;
    }

    private static void setRateMeIconCounter(Context context, int count) {
        if (context != null) {
            SharedPreferences sharedPreferences = AppUtils.getPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("com.pririlia.area.trimino.EXTRA_PREFERENCE_COUNTER_TO_DISPLAY_RATE_ME_ICON", count);
            // apply() writes to disk in the background, but the in-memory preferences change at
            // once, so the next get sees the new count.
            editor.apply();
        }
    }

    private static int getRateMeIconCounter(Context context) {
        int result = 0;

        if (context != null) {
            result = AppUtils.getPreferences(context).getInt("com.pririlia.area.trimino.EXTRA_PREFERENCE_COUNTER_TO_DISPLAY_RATE_ME_ICON", 0);
        }
        return result;
    }

    private static int getRateMePopupCounter(Context context) {
        int result = 0;

        if (context != null) {
            result = AppUtils.getPreferences(context)
                    .getInt("com.pririlia.area.trimino.EXTRA_PREFERENCE_RATE_ME_POPUP_DISPLAY_COUNTER", 0);
        }
        return result;
    }

    private static boolean getCanWeAskForRating(Context context) {
        boolean result = false;

        if (context != null) {
            result = AppUtils.getPreferences(context)
                    .getBoolean("com.pririlia.area.trimino.EXTRA_PREFERENCE_CAN_WE_ASK_FOR_RATING", true);
        }
        return result;
    }

    private static void setRateMePopupCounter(Context context, int count) {
        if (context != null) {
            SharedPreferences sharedPreferences = AppUtils.getPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("com.pririlia.area.trimino.EXTRA_PREFERENCE_RATE_ME_POPUP_DISPLAY_COUNTER", count);
            editor.apply();
        }
    }

    public static void setCanWeAskForRating(Context context, boolean canWeAskForRating) {
        if (context != null) {
            SharedPreferences sharedPreferences = AppUtils.getPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("com.pririlia.area.trimino.EXTRA_PREFERENCE_CAN_WE_ASK_FOR_RATING", canWeAskForRating);
            editor.apply();
        }
    }
}
