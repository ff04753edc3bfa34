// Stand-in for Firebase Cloud Messaging's received message: read from the extras of the Intent
// that delivered it.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String KEY_MESSAGE_ID = "google.message_id";
    private static final String KEY_NOTIFICATION_BODY = "gcm.notification.body";

    private final Bundle extras;

    RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    /** The message id. */
    public String getMessageId() {
        return extras.getString(KEY_MESSAGE_ID);
    }

    /** The notification text, or null when the message carries none. */
    public String getNotification() {
        // Returns just the body string, whereas Firebase returns a Notification object whose
        // getBody gives this text.
        return extras.getString(KEY_NOTIFICATION_BODY);
    }

    /** The data fields: every string extra except the message's own "google." and "gcm." keys. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            String value = extras.getString(key);
            if (value != null && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, value);
            }
        }
        return data;
    }
}
