/*
 * Receives GCM push messages and relays each one two ways. One is a local broadcast that
 * in-process receivers registered for GCM_RESULT can pick up. The other is a system notification
 * that opens MainActivity when tapped. The broadcast manager is obtained in onCreate, which the
 * service lifecycle runs before any message callback.
 */
package com.pelmezo.android.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.pelmezo.android.MainActivity;
import com.pelmezo.android.R;

public class MyGcmListenerService extends GcmListenerService {
    /**
     * Action of the local broadcast; GCM_MESSAGE is the key of the extra that carries the message
     * text.
     */
    final static public String GCM_RESULT = "com.pelmezo.android.gcm.MyGcmListenerService.REQUEST_PROCESSED";
    public final static String GCM_MESSAGE = "com.pelmezo.android.gcm.MyGcmListenerService.MSG";

    /**
     * Because the id is fixed, each new notification replaces the previous one instead of
     * stacking.
     */
    public final static int NOTIFICATION_ID = 1;

    private LocalBroadcastManager mBroadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Null when the payload has no 'message' key; both steps below still run with that null
        // value.
        String message = data.getString("message");
        Log.d("mira", "From: " + from);
        Log.d("mira", "Message: " + message);

        sendResult(message);

        sendNotification(message);
    }

    public void sendResult(String msg) {
        Intent intent = new Intent(GCM_RESULT);
        // The extra is left out for a null message, so receivers must handle its absence.
        if(msg != null)
            intent.putExtra(GCM_MESSAGE, msg);
        mBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param msg GCM message received.
     */
    private void sendNotification(String msg) {
        NotificationManager mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle("GCM Notification")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();
        // Auto-cancel removes the notification when it is tapped, and insistent repeats its sound
        // until the user responds. This assignment replaces any flags that build() set.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }
}
