/*
 * Dialog click handler for the rotation tutorial: when the view's activity is still alive, it
 * records that the tutorial was shown and logs an analytics counter event.
 */
package com.pririlia.area.trimino.game;

import android.content.DialogInterface;

import com.pririlia.area.trimino.utils.AnalyticsLogger;
import com.pririlia.area.trimino.utils.RotationPrefs;

class RotationTutoListener implements DialogInterface.OnClickListener {
    final GameSurfaceView surfaceView;

    RotationTutoListener(GameSurfaceView surfaceView) {

        this.surfaceView = surfaceView;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Checks the weak reference and that the activity isn't finishing before using it as the
        // context for both calls.
        if (surfaceView.activityRef != null &&
            surfaceView.activityRef.get() != null &&
            !surfaceView.activityRef.get().isFinishing()) {
            RotationPrefs.setRotationTutoDisplayed(surfaceView.activityRef.get(), true);

            AnalyticsLogger.logCounterEvent(
                surfaceView.activityRef.get(),
                "ASG_Rotation_Tuto_Displayed"
            );
        }
    }
}
