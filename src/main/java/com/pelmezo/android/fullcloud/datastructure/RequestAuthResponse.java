/*
 * Immutable holder for a single access token string, set once at construction.
 */
package com.pelmezo.android.fullcloud.datastructure;

public class RequestAuthResponse {
    private final String mAccessToken;

    public RequestAuthResponse(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
