/*
 * Robolectric tests for the game selection screen: grid size radio buttons, game mode buttons, and
 * the share-to-unlock reward. The grid size choice is read back from shared preferences. Mode
 * buttons are checked through the intent the shadow activity records as started, which is either
 * the game or the purchase screen depending on the unlock flags in UnlockPreferences. The share
 * reward is driven by writing a start time into preferences between pause and resume, because the
 * screen checks that time when it resumes.
 */
package com.pririlia.area.trimino;

import static com.pririlia.area.trimino.GameTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.UnlockPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameSelectionTest {

    /**
     * Returns the stored grid size, or null if none has been stored.
     */
    private static String gridPref() {
        return prefs().getString(P + "EXTRA_PREFERENCE_GRID_SIZE", null);
    }

    /**
     * Clicks the view and returns the next intent recorded by the shadow, or null if the click
     * started nothing.
     */
    private static Intent clickAndGetStarted(ActivityGameSelection activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Grid size radios are stored; Pack 7 starts a game, locked modes open the purchase screen. */
    @Test
    public void gridSizeIsStoredAndModesStartGameOrPurchase() {
        ActivityGameSelection activity = Robolectric.buildActivity(ActivityGameSelection.class).setup().get();
        // Setup alone stores MEDIUM and checks the medium icon radio.
        assertEquals("MEDIUM", gridPref());
        assertTrue(((RadioButton) activity.findViewById(R.id.rbMediumIcon)).isChecked());

        // Clicking a text radio also checks its icon twin, so each grid size's pair of radios
        // stays in step.
        activity.findViewById(R.id.rbSmallText).performClick();
        assertEquals("SMALL", gridPref());
        assertTrue(((RadioButton) activity.findViewById(R.id.rbSmallIcon)).isChecked());

        Intent game = clickAndGetStarted(activity, R.id.btnGameModePackPer7);
        assertEquals(ActivityGame.class.getName(), game.getComponent().getClassName());
        assertEquals("GM_PACK_PER_7", game.getStringExtra(P + "EXTRA_GAME_MODE"));
        assertEquals("SMALL", game.getStringExtra(P + "EXTRA_GRID_SIZE"));
        // The default passed here is true, so the assertion fails if the timer extra is absent as
        // well as if it is true.
        assertFalse(game.getBooleanExtra(P + "EXTRA_TIMER_MODE", true));

        // Locked modes open the purchase screen and name the wished mode under an unprefixed extra
        // key.
        Intent purchase = clickAndGetStarted(activity, R.id.btnGameModePackPer10);
        assertEquals(ActivityPurchase.class.getName(), purchase.getComponent().getClassName());
        assertEquals("GM_PACK_PER_10", purchase.getStringExtra("EXTRA_WISHED_GAME_MODE_TO_UNLOCK"));
        purchase = clickAndGetStarted(activity, R.id.btnGameModeChallenge);
        assertEquals(ActivityPurchase.class.getName(), purchase.getComponent().getClassName());
        assertEquals("GM_CHALLENGE", purchase.getStringExtra("EXTRA_WISHED_GAME_MODE_TO_UNLOCK"));

        // Once challenge is unlocked the same button starts the game. The grid size is switched
        // back first, so the extra must follow the current choice.
        UnlockPreferences.setGameModeChallengeUnlocked(activity, true);
        activity.findViewById(R.id.rbMediumIcon).performClick();
        game = clickAndGetStarted(activity, R.id.btnGameModeChallenge);
        assertEquals(ActivityGame.class.getName(), game.getComponent().getClassName());
        assertEquals("GM_CHALLENGE", game.getStringExtra(P + "EXTRA_GAME_MODE"));
        assertEquals("MEDIUM", game.getStringExtra(P + "EXTRA_GRID_SIZE"));
    }

    /** Rule: Large stays MEDIUM and offers the share dialog while grid sizes are locked. */
    @Test
    public void largeGridNeedsUnlock() {
        ActivityGameSelection activity = Robolectric.buildActivity(ActivityGameSelection.class).setup().get();
        // While grid sizes are locked, picking Large keeps MEDIUM stored, checks the medium radio,
        // and shows a dialog.
        activity.findViewById(R.id.rbLargeIcon).performClick();
        assertEquals("MEDIUM", gridPref());
        assertTrue(((RadioButton) activity.findViewById(R.id.rbMediumText)).isChecked());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        UnlockPreferences.setAllGridSizesUnlocked(activity, true);
        activity.findViewById(R.id.rbLargeText).performClick();
        assertEquals("LARGE", gridPref());
        assertTrue(((RadioButton) activity.findViewById(R.id.rbLargeIcon)).isChecked());
    }

    /** Rule: a share started more than 8 s ago unlocks grid sizes, 8 s or less shows the failure dialog; the start time is cleared. */
    @Test
    public void shareRewardNeedsMoreThanEightSeconds() {
        // Preference key that holds the share start time in milliseconds.
        String key = P + "EXTRA_PREFERENCE_SHARE_TO_REWARD_START_TIME";
        ActivityController<ActivityGameSelection> controller =
                Robolectric.buildActivity(ActivityGameSelection.class).setup();
        ActivityGameSelection activity = controller.get();
        assertFalse(UnlockPreferences.isAllGridSizesUnlocked(activity));

        // The start time is written while paused, so the check runs on resume. A time 8000 ms back
        // must produce the failure dialog and leave grid sizes locked.
        controller.pause();
        prefs().edit().putLong(key, System.currentTimeMillis() - 8000).commit();
        controller.resume();
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(failure);
        assertEquals(activity.getString(R.string.fwk_sharing_failure), shadowOf(failure).getMessage().toString());
        assertFalse(UnlockPreferences.isAllGridSizesUnlocked(activity));
        // Either outcome resets the stored start time to -1, so the next resume does not judge the
        // same share again.
        assertEquals(-1, prefs().getLong(key, 0));

        controller.pause();
        // A time 9000 ms back unlocks grid sizes and hides the share button.
        prefs().edit().putLong(key, System.currentTimeMillis() - 9000).commit();
        controller.resume();
        assertTrue(UnlockPreferences.isAllGridSizesUnlocked(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnShareToUnlockGridSizes).getVisibility());
        // The latest dialog is still the failure one, so a successful reward opens no new dialog.
        assertEquals(failure, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(-1, prefs().getLong(key, 0));
    }
}
