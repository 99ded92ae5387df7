// Stand-in for Aliyun push's MessageReceiver (com.alibaba.sdk.android.push, not served). The host
// hands a push in as the Aliyun push service would, by a broadcast to the app's receiver:
//  - com.alibaba.sdk.android.push.RECEIVE with EXTRA_TYPE "message" (extras id, title, content):
//    onMessage; with EXTRA_TYPE "notification" (title, summary, and a HashMap<String,String> under
//    ext): onNotification; with EXTRA_TYPE "notification_in_app" (also open_type, open_activity,
//    open_url): onNotificationReceivedInApp;
//  - com.alibaba.push2.action.NOTIFICATION_OPENED (title, summary, ext as a String):
//    onNotificationOpened, or onNotificationClickedWithNoAction when no_action is true;
//  - com.alibaba.push2.action.NOTIFICATION_REMOVED (id): onNotificationRemoved.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";
    public static final String EXTRA_TYPE = "type";

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                               int openType, String openActivity, String openUrl) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        if (ACTION_RECEIVE.equals(action)) {
            String type = intent.getStringExtra(EXTRA_TYPE);
            Object ext = intent.getSerializableExtra("ext");
            Map<String, String> extraMap = ext instanceof Map ? (Map<String, String>) ext : new HashMap<String, String>();
            if ("message".equals(type)) {
                onMessage(context, new CPushMessage(intent.getStringExtra("id"), title, intent.getStringExtra("content")));
            } else if ("notification".equals(type)) {
                onNotification(context, title, summary, extraMap);
            } else if ("notification_in_app".equals(type)) {
                onNotificationReceivedInApp(context, title, summary, extraMap, intent.getIntExtra("open_type", 0),
                        intent.getStringExtra("open_activity"), intent.getStringExtra("open_url"));
            }
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            if (intent.getBooleanExtra("no_action", false)) {
                onNotificationClickedWithNoAction(context, title, summary, intent.getStringExtra("ext"));
            } else {
                onNotificationOpened(context, title, summary, intent.getStringExtra("ext"));
            }
        } else if (ACTION_NOTIFICATION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra("id"));
        }
    }
}
