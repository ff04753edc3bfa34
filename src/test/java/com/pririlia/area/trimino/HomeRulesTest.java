/*
 * Rule tests for RateMeManager and ShareHelper.logSharingTime. They run against a real home
 * activity so that both read and write the app preferences. Each test writes preference keys
 * directly to put the counters or the share start time into a known state, then calls the manager
 * and checks either its answer or the analytics lines captured by ShadowLog.
 */
package com.pririlia.area.trimino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.content.Intent;

import com.pririlia.area.trimino.utils.AppUtils;
import com.pririlia.area.trimino.utils.RateMeManager;
import com.pririlia.area.trimino.utils.ShareHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    /**
     * These keys must match the ones the managers read; writing them directly skips the steps that
     * would normally increment them.
     */
    private static final String ICON_COUNTER = "com.pririlia.area.trimino.EXTRA_PREFERENCE_COUNTER_TO_DISPLAY_RATE_ME_ICON";
    private static final String START_TIME = "com.pririlia.area.trimino.EXTRA_PREFERENCE_SHARING_START_TIME";

    /**
     * JUnit creates a new instance for each test method, so every test gets its own freshly set-up
     * home activity.
     */
    private final ActivityHome home = Robolectric.buildActivity(ActivityHome.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    private final SharedPreferences prefs = AppUtils.getPreferences(home);

    /**
     * Sets the exit counter and asks. The asserts show the answer is true when the next exit is a
     * multiple of 8: 7 and 15 ask, while 6 and 8 do not.
     */
    private boolean asksAfter(int exits) {
        prefs.edit().putInt(ICON_COUNTER, exits).apply();
        return RateMeManager.shouldAskForRating(home);
    }

    /** Rate-me rules: icon from 7 exits, asking when the next exit is a multiple of 8 and allowed, three buttons from the 2nd popup. */
    @Test
    public void rateMeCounters() {
        prefs.edit().putInt(ICON_COUNTER, 6).apply();
        assertFalse(RateMeManager.shouldShowRateMeIcon(home));
        RateMeManager.incrementRateMeIconCounter(home);
        assertTrue(RateMeManager.shouldShowRateMeIcon(home));

        assertFalse(asksAfter(6));
        assertTrue(asksAfter(7));
        assertFalse(asksAfter(8));
        assertTrue(asksAfter(15));
        // Once asking is turned off, even a count of 15 gives false.
        RateMeManager.setCanWeAskForRating(home, false);
        assertFalse(asksAfter(15));

        // One popup increment is not enough; after the second one the popup shows three buttons.
        RateMeManager.incrementRateMePopupCounter(home);
        assertFalse(RateMeManager.shouldShowRateMePopup(home));
        RateMeManager.incrementRateMePopupCounter(home);
        assertTrue(RateMeManager.shouldShowRateMePopup(home));
    }

    /**
     * Backdates the start time by the given seconds plus half a second so that the elapsed time
     * falls just past the whole value. It returns the bucket suffix from the analytics log line,
     * or null if nothing matching was logged.
     */
    private String sharingBucket(int seconds) {
        prefs.edit().putLong(START_TIME, System.currentTimeMillis() - seconds * 1000L - 500).apply();
        ShadowLog.clear();
        ShareHelper.logSharingTime(home, "");
        // Each call resets the start time to -1.
        assertEquals(-1, prefs.getLong(START_TIME, 0));
        String prefix = "ASG_Sharing_Time: ASG_Sharing_Time_sec = ASG_Sharing_Time_";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ASG.Log.Analytics")) {
            if (item.msg.startsWith(prefix)) {
                return item.msg.substring(prefix.length());
            }
        }
        return null;
    }

    /** logSharingTime: durations drop to their bucket, the start time is cleared, and nothing is logged without one. */
    @Test
    public void sharingTimeBuckets() {
        // Each duration falls into a bucket below it, and these pairs fix the boundaries: 2 gives
        // 0, 3 gives 2, 8 gives 4, 9 gives 8, 128 gives 64 and 129 gives 128.
        assertEquals("0", sharingBucket(2));
        assertEquals("2", sharingBucket(3));
        assertEquals("4", sharingBucket(8));
        assertEquals("8", sharingBucket(9));
        assertEquals("64", sharingBucket(128));
        assertEquals("128", sharingBucket(129));
        // The previous call cleared the start time, so this call logs nothing.
        ShadowLog.clear();
        ShareHelper.logSharingTime(home, "");
        assertTrue(ShadowLog.getLogsForTag("ASG.Log.Analytics").isEmpty());
    }
}
