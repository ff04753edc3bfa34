/*
 * Handles the sharing-failure dialog's button. Unless the activity is finishing, it logs a counter
 * and calls GameModeMenu.updateShareButton, which re-enables the share button that was disabled
 * when sharing was requested.
 */
package com.pririlia.area.trimino.gamemenu;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.utils.AnalyticsLogger;

/**
 * Listener called after having shown the {@code fwk_sharing_failure} dialog.
 */
final class SharingFailureListener implements DialogInterface.OnClickListener {

    final AppCompatActivity activity;

    SharingFailureListener(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!activity.isFinishing()) {
            AnalyticsLogger.logCounterEvent(activity, "ASG_Sharing_Failure_PopUp");
            GameModeMenu.updateShareButton(activity);
        }
    }
}
