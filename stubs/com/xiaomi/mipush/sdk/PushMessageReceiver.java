// Stand-in for Xiaomi MiPush's PushMessageReceiver (com.xiaomi.mipush.sdk, not served). The host
// hands a push in as the MiPush service would, by a broadcast to the app's receiver:
//  - com.xiaomi.mipush.RECEIVE_MESSAGE with a MiPushMessage under EXTRA_MESSAGE: a pass-through
//    message, or, with EXTRA_CLICKED true, a clicked notification;
//  - com.xiaomi.mipush.MESSAGE_ARRIVED with a MiPushMessage: a notification that arrived;
//  - com.xiaomi.mipush.ERROR, or any of these with a MiPushCommandMessage under EXTRA_COMMAND: a
//    command result. A successful "register" stores its first argument as the reg id that
//    MiPushClient.getRegId returns.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";
    public static final String EXTRA_MESSAGE = "key_message";
    public static final String EXTRA_COMMAND = "key_command";
    public static final String EXTRA_CLICKED = "key_clicked";

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Object command = intent.getSerializableExtra(EXTRA_COMMAND);
        if (command instanceof MiPushCommandMessage) {
            MiPushCommandMessage commandMessage = (MiPushCommandMessage) command;
            if ("register".equals(commandMessage.getCommand())) {
                if (commandMessage.getResultCode() == 0 && commandMessage.getCommandArguments() != null
                        && !commandMessage.getCommandArguments().isEmpty()) {
                    MiPushClient.storeRegId(context, commandMessage.getCommandArguments().get(0));
                }
                onReceiveRegisterResult(context, commandMessage);
            }
            onCommandResult(context, commandMessage);
            return;
        }
        Object extra = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (!(extra instanceof MiPushMessage)) {
            return;
        }
        MiPushMessage message = (MiPushMessage) extra;
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            if (intent.getBooleanExtra(EXTRA_CLICKED, false)) {
                onNotificationMessageClicked(context, message);
            } else {
                onReceivePassThroughMessage(context, message);
            }
        }
    }
}
