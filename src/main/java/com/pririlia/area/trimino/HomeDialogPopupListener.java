/*
 * Dialog button handler on the home screen that first sets the can-ask-for-rating setting to
 * false, then calls rateApp with the source tag HomePopUp.
 */
package com.pririlia.area.trimino;

import android.content.DialogInterface;

import com.pririlia.area.trimino.utils.RateMeManager;
import com.pririlia.area.trimino.utils.ShareHelper;

class HomeDialogPopupListener implements DialogInterface.OnClickListener {

    final ActivityHome activity;

    HomeDialogPopupListener(ActivityHome activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        RateMeManager.setCanWeAskForRating(activity, false);
        ShareHelper.rateApp(activity, "HomePopUp");
    }
}
