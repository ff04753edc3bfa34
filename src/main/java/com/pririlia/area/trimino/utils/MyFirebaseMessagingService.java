/*
 * Handles incoming Firebase Cloud Messaging messages only by writing their id, notification and
 * data to the verbose log.
 */
package com.pririlia.area.trimino.utils;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.v("ASG.Log", "FCM Message Id: " + message.getMessageId());
        Log.v("ASG.Log", "FCM Notification Message: " + message.getNotification());
        Log.v("ASG.Log", "FCM Data Message: " + message.getData());
    }
}
