/*
 * Exchanges the stored refresh token for a new access token with a POST whose reply AuthParser
 * parses. The caller's callback is wrapped: a successful response first stores the new access
 * token in Session and is then forwarded. Errors pass through unchanged.
 */
package com.pelmezo.android.network;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.pelmezo.android.datastructure.RequestAuthResponse;
import com.pelmezo.android.library.Session;
import com.pelmezo.android.parser.AuthParser;

public class RenewOAuthTokenRequest extends BaseRequest{

    public RenewOAuthTokenRequest(final NetworkCallback<RequestAuthResponse> callback) {
        super(Request.Method.POST, "https://www.nylas.com/oauth/token", new AuthParser(),
                new NetworkCallback<RequestAuthResponse>() {
                    @Override
                    public void onSuccess(RequestAuthResponse response) {
                        Session session = Session.getInstance();
                        // Because the token is saved before forwarding, code in the caller's
                        // onSuccess already sees it through Session.
                        session.setAccessToken(response.getAccessToken());
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        callback.onError(error);
                    }
                });
    }

    @Override
    protected void addParams() {
        mParams.put("client_id", "YOUR_CLIENT_ID");
        mParams.put("client_secret", "YOUR_CLIENT_SECRET");
        // The refresh token is read from Session when params are built, not when the request is
        // constructed.
        mParams.put("refresh_token", Session.getInstance().getRefreshToken());
        mParams.put("redirect_uri", "in-YOUR_CLIENT_ID://app/auth-response");
        mParams.put("grant_type", "refresh_token");
    }

    @Override
    protected void addHeaders() {
        // Declares the request body as JSON.
        mHeaders.put("Content-Type", "application/json");
    }
}
