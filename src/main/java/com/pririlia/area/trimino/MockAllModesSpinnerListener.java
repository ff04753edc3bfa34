/*
 * Stores the selected position of a spinner on the mock purchase screen as an int preference,
 * under the key for the mocked server state of all game modes unlocked; onNothingSelected leaves
 * the stored value unchanged.
 */
package com.pririlia.area.trimino;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.pririlia.area.trimino.utils.AppUtils;

class MockAllModesSpinnerListener implements AdapterView.OnItemSelectedListener {

    final ActivityIAPMock activity;

    MockAllModesSpinnerListener(ActivityIAPMock activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
        // Store the state in preferences.
        final SharedPreferences.Editor editor = AppUtils.getPreferences(activity).edit();
        editor.putInt("com.pririlia.area.trimino.EXTRA_PREFERENCE_MOCK_ALL_GAME_MODES_UNLOCKED_ON_SERVER", pos);
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without returning a result.
        editor.apply();
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {

    }
}
