// Stand-in for the HMS push SDK's PushReceiver (com.huawei.hms.support.api.push, not served): the
// base of the app's push receiver. HMSAgent.Push.getToken hands the token to it by a broadcast,
// ACTION_TOKEN with the token under EXTRA_TOKEN, and onReceive passes it on to onToken.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String EXTRA_TOKEN = "device_token";

    public void onToken(Context context, String token, Bundle extras) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the token broadcast is handled here; the HMS PushReceiver also dispatches
        // pass-through messages, events and push state to its other callbacks.
        if (ACTION_TOKEN.equals(intent.getAction())) {
            onToken(context, intent.getStringExtra(EXTRA_TOKEN), intent.getExtras());
        }
    }
}
