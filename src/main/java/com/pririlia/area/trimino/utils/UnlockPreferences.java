/*
 * Stores the app's unlock state in shared preferences as boolean flags plus a hint counter, each
 * with a getter and a setter keyed by the constants below. Getters fall back to a default when the
 * key is unset. With a null context every boolean getter answers true and getHintCounter answers
 * 3, while setters write nothing. unlockGameMode combines the three pack getters and setters to
 * grant one pack per call, and hasAllGameModePacks reports when all three read true.
 */
package com.pririlia.area.trimino.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class UnlockPreferences {

    /**
     * Keys of the unlock flags; each is written by its setter with apply() and read with the
     * default given in its getter.
     */
    private static final String UNLOCK_ALL_GAME_MODES = "com.pririlia.area.trimino.EXTRA_PREFERENCE_ALL_GAME_MODES_UNLOCKED";
    private static final String UNLOCK_ALL_GRID_SIZES = "com.pririlia.area.trimino.EXTRA_PREFERENCE_ALL_GRID_SIZES_UNLOCKED";
    private static final String UNLOCK_GM_PACK_PER_7 = "com.pririlia.area.trimino.EXTRA_PREFERENCE_GAME_MODE_PACK_PER_7_UNLOCKED";
    private static final String UNLOCK_GM_PACK_PER_10 = "com.pririlia.area.trimino.EXTRA_PREFERENCE_GAME_MODE_PACK_PER_10_UNLOCKED";
    private static final String UNLOCK_GM_CHALLENGE = "com.pririlia.area.trimino.EXTRA_PREFERENCE_GAME_MODE_CHALLENGE_UNLOCKED";

    /**
     * Written with whatever value setNoAdsAndOfflineMode receives, so it can be turned both on and
     * off.
     */
    private static final String NO_ADS_AND_OFFLINE_MODE_STATE = "com.pririlia.area.trimino.EXTRA_PREFERENCE_NO_ADS_AND_OFFLINE_MODE_STATE";
    /**
     * setOrWasPremiumFlavor takes no value and always writes true, so this class offers no way to
     * clear the flag.
     */
    private static final String IS_OR_WAS_PREMIUM_FLAVOR = "com.pririlia.area.trimino.EXTRA_PREFERENCE_IS_OR_WAS_PREMIUM_FLAVOR";

    /**
     * Remaining hint count; an unset key reads as 3.
     */
    private static final String HINT_COUNTER = "com.pririlia.area.trimino.EXTRA_PREFERENCE_HINT_COUNTER";

    /**
     * Checks if all the game modes are unlocked
     */
    public static boolean isAllGameModesUnlocked(Context context) {
        // A null context counts as unlocked; with a context, an unset key reads as locked.
        boolean result = true;
        if (context != null) {
            result = AppUtils.getPreferences(context)
                    .getBoolean(UNLOCK_ALL_GAME_MODES, false);
        }
        return result;
    }

    /**
     * Checks if all the grid sizes are unlocked
     */
    public static boolean isAllGridSizesUnlocked(Context context) {
        boolean result = true;
        if (context != null) {
            result = AppUtils.getPreferences(context)
                    .getBoolean(UNLOCK_ALL_GRID_SIZES, false);
        }
        return result;
    }

    public static boolean hasAllGameModePacks(Context context) {
        // True only when all three pack flags read true. Because per-7 defaults to true, an
        // untouched install needs only the per-10 and challenge flags.
        return isGameModeChallengeUnlocked(context) && isGameModePackPer7Unlocked(
                context) && isGameModePackPer10Unlocked(context);
    }

    /**
     * Every setter has the same shape: a null context is ignored; otherwise the value is put and
     * applied, and in-memory reads see it at once.
     */
    public static void setGameModePackPer10Unlocked(Context context, boolean isUnlocked) {
        if (context != null) {
            SharedPreferences.Editor editor = AppUtils.getPreferences(context)
                    .edit();
            editor.putBoolean(UNLOCK_GM_PACK_PER_10, isUnlocked);
            editor.apply();
        }
    }

    /**
     * Checks if the NoAds&OfflineMode is in activated state
     */
    public static boolean isNoAdsAndOfflineMode(Context context) {
        // A null context reports the mode as active; an unset key reads as inactive.
        boolean result = true;
        if (context != null) {
            result = AppUtils.getPreferences(context)
                    .getBoolean(NO_ADS_AND_OFFLINE_MODE_STATE, false);
        }
        return result;
    }

    public static void setNoAdsAndOfflineMode(Context context, boolean isEntitled) {
        if (context != null) {
            SharedPreferences.Editor editor = AppUtils.getPreferences(context)
                    .edit();
            Log.v("ASG.Log", "Sam noAdsAndOfflineModeState = " + isEntitled);
            editor.putBoolean(NO_ADS_AND_OFFLINE_MODE_STATE, isEntitled);
            editor.apply();
        }
    }

    public static boolean isGameModePackPer10Unlocked(Context context) {
        boolean result = true;
        if (context != null) {
            result = AppUtils.getPreferences(context)
                    .getBoolean(UNLOCK_GM_PACK_PER_10, false);
        }
        return result;
    }

    public static boolean isGameModePackPer7Unlocked(Context context) {
        boolean result = true;
        if (context != null) {
            result = AppUtils.getPreferences(context)
                    .getBoolean(UNLOCK_GM_PACK_PER_7, true);
        }
        return result;
    }

    /**
     * Checks if the user has or had the premium flavor installed
     */
    public static boolean isOrWasPremiumFlavor(Context context) {
        boolean result = true;
        if (context != null) {
            result = AppUtils.getPreferences(context)
                    .getBoolean(IS_OR_WAS_PREMIUM_FLAVOR, false);
        }
        return result;
    }

    public static void setOrWasPremiumFlavor(Context context) {
        if (context != null) {
            SharedPreferences.Editor editor = AppUtils.getPreferences(context)
                    .edit();
            editor.putBoolean(IS_OR_WAS_PREMIUM_FLAVOR, true);
            editor.apply();
        }
    }

    public static void setAllGameModesUnlocked(Context context, boolean isUnlocked) {
        if (context != null) {
            SharedPreferences.Editor editor = AppUtils.getPreferences(context)
                    .edit();
            editor.putBoolean(UNLOCK_ALL_GAME_MODES, isUnlocked);
            editor.apply();
        }
    }

    public static void setAllGridSizesUnlocked(Context context, boolean isUnlocked) {
        if (context != null) {
            SharedPreferences.Editor editor = AppUtils.getPreferences(context)
                    .edit();
            editor.putBoolean(UNLOCK_ALL_GRID_SIZES, isUnlocked);
            editor.apply();
        }
    }

    public static void setGameModePackPer7Unlocked(Context context, boolean isUnlocked) {
        if (context != null) {
            SharedPreferences.Editor editor = AppUtils.getPreferences(context)
                    .edit();
            editor.putBoolean(UNLOCK_GM_PACK_PER_7, isUnlocked);
            editor.apply();
        }
    }

    public static void setGameModeChallengeUnlocked(Context context, boolean isUnlocked) {
        if (context != null) {
            SharedPreferences.Editor editor = AppUtils.getPreferences(context)
                    .edit();
            editor.putBoolean(UNLOCK_GM_CHALLENGE, isUnlocked);
            editor.apply();
        }
    }

    /**
     * Gets the number of remaining hints
     */
    public static int getHintCounter(Context context) {
        // Both the null-context fallback and the unset-key default are 3 hints.
        int result = 3;
        if (context != null) {
            result = AppUtils.getPreferences(context)
                    .getInt(HINT_COUNTER, 3);
        }
        return result;
    }

    public static boolean isGameModeChallengeUnlocked(Context context) {
        boolean result = true;
        if (context != null) {
            result = AppUtils.getPreferences(context)
                    .getBoolean(UNLOCK_GM_CHALLENGE, false);
        }
        return result;
    }

    public static void setHintCounter(Context context, int count) {
        if (context != null) {
            SharedPreferences.Editor editor = AppUtils.getPreferences(context)
                    .edit();
            // Stored as given, with no range check.
            editor.putInt(HINT_COUNTER, count);
            editor.apply();
        }
    }

    /**
     * Unlocks the named game mode, or else the next game mode still locked
     */
    public static void unlockGameMode(Context context, String gameModeName) {

        // Set only when the named pack was locked and has just been unlocked; otherwise the
        // fallback below picks a pack.
        boolean isModeToUnlockFound = false;

        if (gameModeName != null && !gameModeName.isEmpty()) {
            // An unknown name matches no case and, like a null or empty name, goes on to the
            // fallback.
            switch (gameModeName) {
                case "GM_PACK_PER_7":
                    // A name that is already unlocked leaves the found flag false, so the call
                    // still unlocks another pack. Example: with "GM_PACK_PER_10" already unlocked,
                    // per-7 unlocked and challenge locked, the call unlocks challenge.
                    if (!isGameModePackPer7Unlocked(context)) {
                        setGameModePackPer7Unlocked(context, true);
                        isModeToUnlockFound = true;
                    }
                    break;
                case "GM_PACK_PER_10":
                    if (!isGameModePackPer10Unlocked(context)) {
                        setGameModePackPer10Unlocked(context, true);
                        isModeToUnlockFound = true;
                    }
                    break;
                case "GM_CHALLENGE":
                    if (!isGameModeChallengeUnlocked(context)) {
                        setGameModeChallengeUnlocked(context, true);
                        isModeToUnlockFound = true;
                    }
                    break;
            }
        }
        // The fallback order is per-7, then per-10, then challenge, and it unlocks at most one
        // pack; when all three are unlocked nothing changes.
        if (!isModeToUnlockFound) {
            if (!isGameModePackPer7Unlocked(context)) {
                setGameModePackPer7Unlocked(context, true);
            }
            else if (!isGameModePackPer10Unlocked(context)) {
                setGameModePackPer10Unlocked(context, true);
            }
            else if (!isGameModeChallengeUnlocked(context)) {
                setGameModeChallengeUnlocked(context, true);
            }
        }
    }
}
