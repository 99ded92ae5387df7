/*
 * For each token that HMS delivers, the token is stored on the PushManager singleton and
 * registration is started.
 */
package com.pelmezo.android.fullcloud.push.huawei;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;

import app.push.PushManager;

/**
 * Receives the HMS push token, keeps it in PushManager and registers it with the server.
 */
public class HuaweiPushReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        PushManager.getInstance().pushToken = token;
        // This runs on every token callback, so a refreshed token is registered again.
        PushManager.getInstance().registerToken(null);
    }
}
