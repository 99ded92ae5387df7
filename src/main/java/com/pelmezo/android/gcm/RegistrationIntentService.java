/*
 * Obtains a GCM registration token on a worker thread, since IntentService runs onHandleIntent off
 * the main thread. It then sends the token to the notification server in an 'enable' request,
 * keeps it in the in-memory Session, and saves it to shared preferences together with the app's
 * version code. A failed server request is retried once per service instance. A failed token fetch
 * only prints the stack trace and stores nothing.
 */
package com.pelmezo.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.pelmezo.android.R;
import com.pelmezo.android.library.Session;
import com.pelmezo.android.library.SharedPreferencesManager;
import com.pelmezo.android.network.NetworkCallback;
import com.pelmezo.android.network.NotificationServerRequest;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {
    /**
     * Shared-preference keys under which the token and the version code are stored.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Set on the first server failure so that the retry happens at most once; nothing resets it
     * afterwards.
     */
    private boolean registrationRetried;

    public RegistrationIntentService() {
        super("RegistrationIntent");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InstanceID instanceID = InstanceID.getInstance(this);
        try {
            String token = instanceID.getToken(getString(R.string.PushSenderID), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.d("mira", " !!!GCM TOKEN received");

            // The request is only queued here, so the token is saved locally before the server
            // answers, and a server failure does not stop the local storage.
            sendRegistrationTokenToBackend(token);
            Session.getInstance().setGcmToken(token);
            storeRegistrationToken(this, token);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendRegistrationTokenToBackend(final String token) {
        NetworkCallback callback = new NetworkCallback() {
            @Override
            public void onSuccess(Object result) {
                Log.d("mira", "notification registration succeed!");
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (registrationRetried) {
                    Log.d("mira", "notification registration failed!");
                    return;
                }
                registrationRetried = true;
                Log.d("mira", "notification registration failed! Retry!");
                sendRegistrationTokenToBackend(token);
            }
        };

        NotificationServerRequest request = new NotificationServerRequest("enable", token, callback);
        request.addToQueue();
    }

    private void storeRegistrationToken(Context context, String regToken) {
        int appVersion = getAppVersion(context);
        SharedPreferencesManager.putString(PROPERTY_REG_ID, regToken);
        SharedPreferencesManager.putInt(PROPERTY_APP_VERSION, appVersion);
    }

    private static int getAppVersion(Context context) {
        try {
            // Looks up the app's own package, so NameNotFoundException is not expected; if it
            // occurs, it is rethrown as a RuntimeException, which onHandleIntent does not catch.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
