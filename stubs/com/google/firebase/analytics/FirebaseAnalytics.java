// Stand-in for Firebase Analytics: each event and its parameters go to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored here.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Only writes to the log, with no check of names or parameters, whereas Firebase validates
     * events and sends them.
     */
    public void logEvent(String name, Bundle params) {
        Log.v(TAG, "Event " + name + " " + params);
    }

    /** Standard parameter names. */
    public static class Param {
        public static final String VALUE = "value";
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
        public static final String SCORE = "score";
        public static final String LEVEL = "level";

        private Param() {
        }
    }

    /** Standard event names. */
    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
        public static final String POST_SCORE = "post_score";
        public static final String SHARE = "share";

        private Event() {
        }
    }
}
