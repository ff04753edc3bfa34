/*
 * Dialog button handler on the home screen that sets the can-ask-for-rating setting to false and
 * then exits the app through the activity.
 */
package com.pririlia.area.trimino;

import android.content.DialogInterface;

import com.pririlia.area.trimino.utils.RateMeManager;

class HomeDialogRewardListener implements DialogInterface.OnClickListener {

    final ActivityHome activity;

    HomeDialogRewardListener(ActivityHome activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        RateMeManager.setCanWeAskForRating(activity, false);
        activity.exitApp(); // Exit app
    }
}
