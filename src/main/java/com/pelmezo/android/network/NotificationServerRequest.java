/*
 * Builds a POST to a push-notification server that enables or disables push for the current
 * account, with no response parser. The email, access token and namespace id are read from Session
 * at construction, so values changed afterwards are not sent.
 */
package com.pelmezo.android.network;

import android.text.TextUtils;

import com.android.volley.Request;
import com.pelmezo.android.library.Session;

public class NotificationServerRequest extends BaseRequest {
    public static final String ENABLE_ACTION = "enable";
    public static final String DISABLE_ACTION = "disable";
    private String mEmail;
    private String mNylasToken;
    private String mNamespaceId;
    private String mGcmToken;
    private String mAction;


    /**
     * action is meant to be ENABLE_ACTION or DISABLE_ACTION. Session must already hold a
     * namespace, because its getters are dereferenced here.
     */
    public NotificationServerRequest(String action, String gcmToken, NetworkCallback callback) {
        super(Request.Method.POST, "https://api.push-service.example/inbox/push.php",null, callback);

        mEmail = Session.getInstance().getNamespace().getEmailAddress();
        mNylasToken = Session.getInstance().getBasicAuthAccessToken();
        mNamespaceId = Session.getInstance().getNamespace().getNamespaceId();
        mGcmToken = gcmToken;
        mAction = action;

    }
    @Override
    protected void addHeaders() {

    }

    @Override
    protected void addParams() {
        // Each field is sent only when non-empty, so an absent value omits the key entirely.
        if (!TextUtils.isEmpty(mEmail))
            mParams.put("email", mEmail);
        if (!TextUtils.isEmpty(mNylasToken))
            mParams.put("nylas_token", mNylasToken);
        if (!TextUtils.isEmpty(mNamespaceId))
            mParams.put("namespace_id", mNamespaceId);
        if (!TextUtils.isEmpty(mGcmToken))
            mParams.put("gcm_token", mGcmToken);
        if (!TextUtils.isEmpty(mAction))
            mParams.put("action", mAction);

    }
}
