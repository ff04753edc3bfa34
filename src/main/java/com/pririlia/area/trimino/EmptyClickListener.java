/*
 * Dialog button handler whose onClick does nothing; it holds the game activity it was given.
 */
package com.pririlia.area.trimino;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {

    final ActivityGame activity;

    EmptyClickListener(ActivityGame activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
    }
}
