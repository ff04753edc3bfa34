/*
 * Dialog button handler on the home screen that calls exitApp on the activity, for any button id
 * passed.
 */
package com.pririlia.area.trimino;

import android.content.DialogInterface;

class HomeDialogListener implements DialogInterface.OnClickListener {

    final ActivityHome activity;

    HomeDialogListener(ActivityHome activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        activity.exitApp(); // Exit app
    }
}
