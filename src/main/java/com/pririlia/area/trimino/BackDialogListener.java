/*
 * Dialog button handler for the game screen that, for any button id passed, calls
 * goThroughInterstitialAd with the tag BACK.
 */
package com.pririlia.area.trimino;

import android.content.DialogInterface;

class BackDialogListener implements DialogInterface.OnClickListener {

    final ActivityGame activity;

    BackDialogListener(ActivityGame activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        activity.goThroughInterstitialAd("BACK");
    }
}
