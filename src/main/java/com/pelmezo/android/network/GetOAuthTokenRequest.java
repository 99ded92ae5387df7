/*
 * Trades the authorization code held in Session for an access token by POSTing a JSON body to the
 * token endpoint. The wrapping callback stores the parsed access token in Session before passing
 * the response on, so the token is set by the time the caller's onSuccess runs. It extends
 * BaseRequest directly, so no Authorization header is added.
 */
package com.pelmezo.android.network;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.pelmezo.android.datastructure.RequestAuthResponse;
import com.pelmezo.android.library.Session;
import com.pelmezo.android.parser.AuthParser;

public class GetOAuthTokenRequest extends BaseRequest {
    public GetOAuthTokenRequest(final NetworkCallback<RequestAuthResponse> callback) {
        super(Request.Method.POST,
                "https://www.nylas.com/oauth/token",
                new AuthParser(),
                new NetworkCallback<RequestAuthResponse>() {
                    @Override
                    public void onSuccess(RequestAuthResponse response) {
                        final Session session = Session.getInstance();
                        session.setAccessToken(response.getAccessToken());
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onError(VolleyError e) {
                        callback.onError(e);
                    }
                });
    }

    @Override
    protected void addParams() {
        // Read at queue time, so Session must hold the code before addToQueue is called.
        mParams.put("code", Session.getInstance().getCode());
        mParams.put("client_id", "YOUR_CLIENT_ID");
        mParams.put("client_secret", "YOUR_CLIENT_SECRET");
        mParams.put("redirect_uri", "in-YOUR_CLIENT_ID://app/auth-response");
        mParams.put("grant_type", "authorization_code");
    }

    @Override
    protected void addHeaders() {
        mHeaders.put("Content-Type", "application/json");
    }
}
