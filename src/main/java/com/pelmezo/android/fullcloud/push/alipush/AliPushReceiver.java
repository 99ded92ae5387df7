/*
 * Receives messages and notification events from the Alibaba push SDK. onMessage parses the
 * payload as a NotificationMessage and, for an account known to the Session, marks the timeline
 * dirty, posts a SyncMessage, broadcasts the new message and hands it to ChannelUtils to notify.
 * The other callbacks only build or log text.
 */
package com.pelmezo.android.fullcloud.push.alipush;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.library.SharedPreferencesManager;

import app.push.NotificationMessage;
import h.h.a.a.tags.model.SyncMessage;
import h.h.a.a.tags.bus.BusHolder;
import app.mail.model.UserProfile2;
import modules.platform.analytics.common.ChannelUtils;

import java.util.Map;

import org.json.JSONException;

public class AliPushReceiver extends MessageReceiver {



    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        String logTxt = ("Receive notification" + ", title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // A payload that is not valid JSON is printed and dropped, so nothing below runs.
        NotificationMessage message = null;
        try {
            message = NotificationMessage.fromJson(cPushMessage.getContent());
        }catch (JSONException e){
            e.printStackTrace();
            return;
        }

        // Messages for an account missing from the Session, or one without an account ID, are
        // ignored.
        UserProfile2 user = Session.getInstance().getUserByAccountId(message.accountId);
            if (user != null && user.mAccount.mAccountId != null) {
                // Persists the dirty-timeline flag and posts a SyncMessage on the event bus before
                // any broadcast or notification.
                SharedPreferencesManager.putBoolean("dirty_timeline", true);
                BusHolder.post(new SyncMessage());

                // The broadcast carries the thread, account and message IDs taken from the parsed
                // payload.
                ChannelUtils.sendNewMessageBroadcast(context, message.threadId, message.accountId, message.messageId);

                // The whole parsed message and user are passed on, so any decision about showing a
                // notification is made inside notifyNewMessage.
                ChannelUtils.notifyNewMessage(context, message, user);
            }

    }

    @Override
    public void onNotificationOpened(Context context, String s, String s1, String s2) {
        String logTxt = ("onNotificationOpened, title: " + s + ", summary: " + s1 + ", extraMap:" + s2);
        // Logged at error level under the tag MyMessageReceiver, like the other callbacks here.
        Log.e("MyMessageReceiver", logTxt);
    }

    @Override
    public void onNotificationRemoved(Context context, String s) {
        Log.e("MyMessageReceiver", "onNotificationRemoved");
    }

    @Override
    public void onNotificationReceivedInApp(Context context, String s, String s1, Map<String, String> map, int i, String s2, String s3) {
        String logTxt = ("onNotificationReceivedInApp" +
                ", title: " + s +
                ", summary: " + s1 +
                ", extraMap:" + map +
                ", openType:" + i +
                ", openActivity:" + s2 +
                ", openUrl:" + s3);
        Log.e("MyMessageReceiver", logTxt);
    }

    @Override
    public void onNotificationClickedWithNoAction(Context context, String s, String s1, String s2) {
        String logTxt =("onNotificationClickedWithNoAction, title: "+s+", summary: "+s1+", extraMap:"+s2);
        Log.e("MyMessageReceiver", logTxt);
    }
}
