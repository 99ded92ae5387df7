// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid, not served). The instance id
// is made once per process from random bytes; the push token is the one the host last handed to a
// FirebaseMessagingService (action com.google.firebase.messaging.NEW_TOKEN), null before that.
package com.google.firebase.iid;

import android.util.Base64;

import java.security.SecureRandom;

public final class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private String id;
    private volatile String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getId() {
        if (id == null) {
            byte[] bytes = new byte[8];
            new SecureRandom().nextBytes(bytes);
            id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
        return id;
    }

    /**
     * This only returns what setToken last stored; Firebase starts fetching a token when none is
     * cached yet.
     */
    public String getToken() {
        return token;
    }

    /** Called by the FirebaseMessagingService stand-in when a new token arrives. */
    public void setToken(String token) {
        this.token = token;
    }
}
