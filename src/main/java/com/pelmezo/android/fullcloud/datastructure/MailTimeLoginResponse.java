/*
 * Carries the fields of a login response for one email address: provider, provider type,
 * authorization URL and the address itself, all fixed at construction and read back through
 * getters.
 */
package com.pelmezo.android.fullcloud.datastructure;

public class MailTimeLoginResponse {
    private final String mProvider;
    private final String mProvider_type;
    private final String mAuthorization_url;
    private final String mEmail;

    /**
     * Stores the arguments as given; null values are kept, not checked.
     */
    public MailTimeLoginResponse(String provider, String provider_type, String authorization_url, String email) {
        mProvider = provider;
        mProvider_type = provider_type;
        mAuthorization_url = authorization_url;
        mEmail = email;
    }

    public String getmProvider() {
        return mProvider;
    }

    public String getmProvider_type() {
        return mProvider_type;
    }

    public String getmAuthorization_url() {
        return mAuthorization_url;
    }

    public String getmEmail() {
        return mEmail;
    }
}
