// Stand-in for FCM's FirebaseMessagingService (com.google.firebase:firebase-messaging, not served).
// The host hands a push in as FCM would, by starting the service: action
// com.google.firebase.MESSAGING_EVENT with the data map as String extras reaches
// onMessageReceived; action com.google.firebase.messaging.NEW_TOKEN with extra "token" stores the
// token for FirebaseInstanceId.getToken() and reaches onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

public abstract class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both callbacks run here on the main thread inside onStartCommand, whereas FCM calls
        // onMessageReceived and onNewToken on a background thread.
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                String token = intent.getStringExtra("token");
                FirebaseInstanceId.getInstance().setToken(token);
                onNewToken(token);
            } else if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
