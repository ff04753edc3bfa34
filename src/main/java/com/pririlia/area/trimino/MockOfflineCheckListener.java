/*
 * Checkbox handler on the mock purchase screen that passes the checked state straight to
 * setNoAdsAndOfflineMode, so unchecking passes false.
 */
package com.pririlia.area.trimino;

import android.widget.CompoundButton;

import com.pririlia.area.trimino.utils.UnlockPreferences;

class MockOfflineCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ActivityIAPMock activity;

    MockOfflineCheckListener(ActivityIAPMock activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        UnlockPreferences.setNoAdsAndOfflineMode(activity, isChecked);
    }
}
