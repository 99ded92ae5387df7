/*
 * Immutable holder for the access token returned by an authentication request.
 */
package com.pelmezo.android.datastructure;

public class RequestAuthResponse {
    private final String mAccessToken;

    public RequestAuthResponse(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
