/*
 * Checkbox handler on the mock purchase screen that passes the checked state straight to
 * setAllGameModesUnlocked, so unchecking passes false.
 */
package com.pririlia.area.trimino;

import android.widget.CompoundButton;

import com.pririlia.area.trimino.utils.UnlockPreferences;

class MockConnectCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ActivityIAPMock activity;

    MockConnectCheckListener(ActivityIAPMock activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        UnlockPreferences.setAllGameModesUnlocked(activity, isChecked);
    }
}
