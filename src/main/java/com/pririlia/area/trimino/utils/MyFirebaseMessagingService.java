package com.pririlia.area.trimino.utils;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * This override only logs each received message's id, notification and data fields and takes no
 * other action.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void a(com.google.firebase.messaging.b_2 message) {
        Log.v("ASG.Log", "FCM Message Id: " + message.ma());
        Log.v("ASG.Log", "FCM Notification Message: " + message.na());
        Log.v("ASG.Log", "FCM Data Message: " + message.la());
    }
}
