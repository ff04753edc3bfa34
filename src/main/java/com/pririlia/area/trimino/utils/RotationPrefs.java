/*
 * Keeps rotation flags and a gaming start time in the preferences returned by
 * AppUtils.getPreferences. startGamingTimer stores the current time in milliseconds, and -1 means
 * no timer is running. getGamingElapsedSeconds reads that time. logFirstRotationTime sends the
 * elapsed time to analytics once, then clears it to -1, so a later call logs nothing until
 * startGamingTimer runs again.
 */
package com.pririlia.area.trimino.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

public class RotationPrefs {

    /**
     * A null context reads nothing and reports false, the same as a flag that was never set.
     */
    public static boolean isOneRotationDone(Context context) {
        if (context != null) {
            SharedPreferences sharedPref = AppUtils.getPreferences(context);
            return sharedPref.getBoolean("com.pririlia.area.trimino.EXTRA_PREFERENCE_ONE_ROTATION_DONE", false);
        }
        return false;
    }

    public static boolean isRotationTutoDisplayed(Context context) {
        if (context != null) {
            SharedPreferences sharedPref = AppUtils.getPreferences(context);
            return sharedPref.getBoolean("com.pririlia.area.trimino.EXTRA_PREFERENCE_ROTATION_TUTO_DISPLAYED", false);
        }
        return false;
    }

    /**
     * Unlike the flag accessors there is no null check, so a context is required.
     */
    public static void logFirstRotationTime(Context context) {
        SharedPreferences sharedPref = AppUtils.getPreferences(context);
        long gamingStartTime = sharedPref.getLong("com.pririlia.area.trimino.EXTRA_PREFERENCE_GAMING_START_TIME", -1);
        if (gamingStartTime != -1) {
            int firstRotationTimeSeconds = (int) ((System.currentTimeMillis() - gamingStartTime) / 1000) / 5 * 5;
            firstRotationTimeSeconds = firstRotationTimeSeconds > 50 ? 50 : firstRotationTimeSeconds;
            AnalyticsLogger.logSelectContent(context, "ASG_First_Rotation_Time", String.valueOf(firstRotationTimeSeconds));
            AnalyticsLogger.logEventWithParam(context, "ASG_First_Rotation_Time", "ASG_First_Rotation_Time_sec", "ASG_First_Rotation_Time_" + firstRotationTimeSeconds);
        }
        // The reset runs even when no start time was stored, so each timer start gives at most one
        // logged first rotation.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("com.pririlia.area.trimino.EXTRA_PREFERENCE_GAMING_START_TIME", -1);
        editor.apply();
    }

    public static void setOneRotationDone(Context context, boolean done) {
        if (context != null) {
            SharedPreferences.Editor editor = AppUtils.getPreferences(context).edit();
            editor.putBoolean("com.pririlia.area.trimino.EXTRA_PREFERENCE_ONE_ROTATION_DONE", done);
            editor.apply();
        }
    }

    public static void setRotationTutoDisplayed(Context context, boolean displayed) {
        if (context != null) {
            SharedPreferences.Editor editor = AppUtils.getPreferences(context).edit();
            editor.putBoolean("com.pririlia.area.trimino.EXTRA_PREFERENCE_ROTATION_TUTO_DISPLAYED", displayed);
            editor.apply();
        }
    }

    public static int getGamingElapsedSeconds(AppCompatActivity activity) {
        SharedPreferences sharedPref = AppUtils.getPreferences(activity);
        long gamingStartTime = sharedPref.getLong("com.pririlia.area.trimino.EXTRA_PREFERENCE_GAMING_START_TIME", -1);
        // With no timer started this returns 0 rather than a negative value derived from the -1
        // sentinel.
        if (gamingStartTime != -1) {
            return (int) ((System.currentTimeMillis() - gamingStartTime) / 1000);
        }
        return 0;
    }

    public static void startGamingTimer(AppCompatActivity activity) {
        SharedPreferences sharedPref = AppUtils.getPreferences(activity);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("com.pririlia.area.trimino.EXTRA_PREFERENCE_GAMING_START_TIME", System.currentTimeMillis());
        editor.apply();
    }
}
