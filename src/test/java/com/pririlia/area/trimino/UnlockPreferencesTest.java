/*
 * Runs UnlockPreferences.unlockGameMode against the app's shared preferences in a Robolectric
 * context, step after step, each relying on what the step before stored.
 */
package com.pririlia.area.trimino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pririlia.area.trimino.utils.AppUtils;
import com.pririlia.area.trimino.utils.UnlockPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnlockPreferencesTest {

    /** unlockGameMode: the named locked mode, else the first locked of pack 7, pack 10, challenge, else nothing. */
    @Test
    public void unlockGameModeAndFallbackOrder() {
        Context ctx = RuntimeEnvironment.getApplication();
        UnlockPreferences.unlockGameMode(ctx, "GM_CHALLENGE");
        assertTrue(UnlockPreferences.isGameModeChallengeUnlocked(ctx));
        assertFalse(UnlockPreferences.isGameModePackPer10Unlocked(ctx));

        // Challenge is already unlocked, so naming it again falls through to the fallback order,
        // which here unlocks pack 10.
        UnlockPreferences.unlockGameMode(ctx, "GM_CHALLENGE");
        assertTrue(UnlockPreferences.isGameModePackPer10Unlocked(ctx));

        // The map is copied before the call so it can be compared whole afterwards: a null name at
        // this point must leave every stored preference unchanged.
        Map<String, ?> before = new HashMap<>(AppUtils.getPreferences(ctx).getAll());
        UnlockPreferences.unlockGameMode(ctx, null);
        assertEquals(before, AppUtils.getPreferences(ctx).getAll());

        // Re-lock pack 7 and challenge; pack 10 is already unlocked, so the fallback picks pack 7,
        // the first locked one, and leaves challenge alone.
        UnlockPreferences.setGameModePackPer7Unlocked(ctx, false);
        UnlockPreferences.setGameModeChallengeUnlocked(ctx, false);
        UnlockPreferences.unlockGameMode(ctx, "GM_PACK_PER_10");
        assertTrue(UnlockPreferences.isGameModePackPer7Unlocked(ctx));
        assertFalse(UnlockPreferences.isGameModeChallengeUnlocked(ctx));
    }
}
