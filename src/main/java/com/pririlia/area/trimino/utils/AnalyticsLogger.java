/*
 * Sends Firebase Analytics events and echoes each one to the verbose log. Each method does nothing
 * for a null context. Otherwise it builds a fresh bundle and logs the event on the
 * FirebaseAnalytics instance.
 */
package com.pririlia.area.trimino.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {

    /**
     * Counts one occurrence: the event carries the standard VALUE parameter fixed at 1, so summing
     * VALUE gives the number of calls.
     */
    public static void logCounterEvent (Context context, String event) {
        if(context != null)  {
            FirebaseAnalytics fa = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putInt(FirebaseAnalytics.Param.VALUE, 1);
            fa.logEvent(event, bundle);
            Log.v("ASG.Log.Analytics", event + " + 1");
        }
    }

    public static void logSelectContent (Context context, String contentType, String itemId) {
        if(context != null)  {
            FirebaseAnalytics fa = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
            fa.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            Log.v("ASG.Log.Analytics", "select_content: " + contentType + " = " + itemId);
        }
    }

    /**
     * Sends one string parameter, with its name and value chosen by the caller, under a
     * caller-named event.
     */
    public static void logEventWithParam (Context context, String event, String param, String paramValue) {
        if(context != null)  {
            FirebaseAnalytics fa = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString(param, paramValue);
            fa.logEvent(event, bundle);
            Log.v("ASG.Log.Analytics", event + ": " + param + " = " + paramValue);
        }
    }
}
