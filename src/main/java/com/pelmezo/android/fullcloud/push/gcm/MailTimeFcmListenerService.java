/*
 * Handles incoming FCM data messages. It reads thread, account and message IDs, subject, snippet,
 * a JSON sender list and important and read flags from the data map. With no account ID it shows
 * one generic notification when the app is in the background. For an account known to the Session
 * it marks the timeline dirty, posts a SyncMessage, broadcasts the new message and, when
 * backgrounded with at least one sender, shows a notification chosen by the user's notification
 * setting.
 */
package com.pelmezo.android.fullcloud.push.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelmezo.android.R;
import com.pelmezo.android.fullcloud.MainActivity;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.SharedPreferencesManager;
import com.pelmezo.android.fullcloud.library.Util;

import app.mail.model.UserProfile2;
import app.mail.model.Contact;
import modules.platform.analytics.common.ChannelUtils;
import h.h.a.a.tags.model.SyncMessage;
import h.h.a.a.tags.bus.BusHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailTimeFcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only the data payload is read; any notification block in the message is not used.
        final Map<String, String> data = message.getData();

        final String threadId = data.get("thread_id");
        final String accountId = data.get("account_id");
        final String messageId = data.get("msg_id");
        String subject = data.get("subject");
        String snippet = data.get("snippet");

        List<Contact> senders = null;

        try{
            // The sender value is a JSON array of objects with email and name; a two-element array
            // gives two Contacts in order, and only the first is ever shown.
            String jFrom = data.get("sender");
            if (!TextUtils.isEmpty(jFrom)) {
                JSONArray fromJsonArray = new JSONArray(jFrom);
                int count = fromJsonArray.length();
                senders = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    JSONObject addressObject = fromJsonArray.getJSONObject(i);
                    Contact contact = Contact.create(Util.getString(addressObject, "email"), Util.getString(addressObject, "name"));
                    senders.add(contact);
                }
            }
        }catch(JSONException e){
            // Any JSON error discards the whole list, even entries parsed before it, and null
            // senders later suppress the account notification.
            Log.e("parsing error", "parse from list in notification: " + data.get("sent_from"));
            senders = null;
        }

        Set<Contact> contacts = new HashSet<>();

        if(senders != null) contacts.addAll(senders);

        boolean isImportant = false;
        // Defaults: a message without a "read" key counts as read, so settings 1 and 2 both show
        // nothing for it.
        boolean isRead = true;

        // check if important exist
        if (data.containsKey("important")) {
            // The comparison ignores case, so "TRUE" counts, while any other value, including "1",
            // gives false.
            isImportant = data.get("important").equalsIgnoreCase("true") ? true : false;
        }
        if (data.containsKey("read")) {
            isRead = data.get("read").equalsIgnoreCase("true") ? true : false;
        }

        // A null or empty account ID marks a general message that is not tied to a mail account.
        if (TextUtils.isEmpty(accountId)) {
            //info account, local notification
            if (!ChannelUtils.isAppForeground(this)) {
                Intent intent = new Intent(this, MainActivity.class);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every such notification reuse and
                // update one PendingIntent that opens MainActivity.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // On API 26 and later a channel must exist before posting; it is created only
                // once, and Android ignores later importance changes to an existing channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O&&notificationManager.getNotificationChannel("mailtime")==null) {
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel notificationChannel = new NotificationChannel("mailtime", "mailtime", importance);
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "mailtime")
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                        .setContentTitle(subject)
                        .setContentText(snippet)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri);
                // The fixed ID 0 means each new general notification replaces the previous one.
                notificationManager.notify(0, notificationBuilder.build());

            }

        }else {
            // Messages for an unknown account, or one without an account ID, have no effect at
            // all.
            UserProfile2 user = Session.getInstance().getUserByAccountId(accountId);
            if (user != null && user.mAccount.mAccountId != null) {
                SharedPreferencesManager.putBoolean("dirty_timeline", true);
                BusHolder.post(new SyncMessage());

                ChannelUtils.sendNewMessageBroadcast(this, threadId, accountId, messageId);

                // Requires the app to be in the background and at least one parsed sender, since
                // senders.get(0) below is the notification sender.
                if ((!ChannelUtils.isAppForeground(this)) && (senders!=null && senders.size()!=0)) {
                        switch (user.mNotificationSettings) {
                            // 2: notify on every unread mail
                            case 2:
                                if (!isRead) {
                                    ChannelUtils.showMessageNotification(this, snippet, subject, senders.get(0), threadId, accountId, isImportant);
                                }
                                break;

                            // 1: notify only on important unread mail
                            case 1:
                                // Example: important "true" with read "false" shows a
                                // notification; the same message without a read key shows nothing.
                                if (isImportant && !isRead) {
                                    ChannelUtils.showMessageNotification(this, snippet, subject, senders.get(0), threadId, accountId, isImportant);
                                }
                                break;

                            // Setting 0 and any other value show no notification, though the sync
                            // and broadcast above still happen.
                            default:
                                break;
                        }

                }

            }
        }

    }

}
