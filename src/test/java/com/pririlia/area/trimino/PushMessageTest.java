/*
 * Starts the messaging service with a hand-built message intent under Robolectric and reads back
 * what it logged under the ASG.Log tag.
 */
package com.pririlia.area.trimino;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pririlia.area.trimino.utils.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /** A received push message has its id, notification and data logged. */
    @Test
    public void pushMessageIsLogged() {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("google.message_id", "msg-42")
                .putExtra("gcm.notification.body", "New puzzles")
                .putExtra("level", "7");
        // create() runs onCreate, then startCommand delivers the intent with flags 0 and start id
        // 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);

        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ASG.Log")) {
            lines.add(item.msg);
        }
        // Only this assert prints the collected lines on failure; the data line expects just
        // level, so the google. and gcm. extras stay out of the data map.
        assertTrue(lines.toString(), lines.contains("FCM Message Id: msg-42"));
        assertTrue(lines.contains("FCM Notification Message: New puzzles"));
        assertTrue(lines.contains("FCM Data Message: {level=7}"));
    }
}
