/*
 * Handles a new FCM token by queueing it for RegistrationIntentService with platform "fcm". If a
 * user is registered and the current user holds a non-empty other token, that token and its
 * platform are added too, so the registration step does not clear them on every profile.
 */
package com.pelmezo.android.fullcloud.push.gcm;

import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.pelmezo.android.fullcloud.library.Session;
import com.pelmezo.android.fullcloud.push.RegistrationIntentService;

import app.mail.model.UserProfile2;

public class MailTimeInstanceIDListenerService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String s) {
        // The superclass call runs before the registration intent is built.
        super.onNewToken(s);

        Intent intent = new Intent(this, RegistrationIntentService.class);
        intent.putExtra("com.pelmezo.extra.string.pushToken", s);
        intent.putExtra("com.pelmezo.extra.string.pushPlatform", "fcm");

        if(Session.getInstance().hasRegisteredUser()){
            // Only the current user's stored other token is checked; RegistrationIntentService
            // writes the same values onto every profile.
            UserProfile2 user = Session.getInstance().getCurrentUser();
            if(!TextUtils.isEmpty(user.mOtherToken)) {
                intent.putExtra("com.pelmezo.extra.string.otherToken", user.mOtherToken);
                intent.putExtra("com.pelmezo.extra.string.otherPlatform", user.mOtherPlatform);
            }
        }
        // Queued as JobIntentService work rather than started directly, so registration runs in
        // the background in arrival order.
        RegistrationIntentService.enqueueRegistration(this, intent);
    }
}
