/*
 * Maps the server's answer about an email provider: the client id, auth, account type, redirect,
 * auth URL, a hint and a tutorial link. The getters and setters use camelCase names for the
 * snake_case fields. The one piece of logic is isOAuth, which decides the login path from whether
 * auth_url is present.
 */
package com.pelmezo.android.fullcloud.network.retrofit.response;

import android.text.TextUtils;

public class ProviderResponse {
    public String client_id;
    public String auth;
    public String account_type;
    public String provider;
    public String redirect_uri;
    public String auth_url;
    public String email;
    public String hint;
    public String tutorial_url;

    public String getAccountType() {
        return account_type;
    }

    public String getAuth() {
        return auth;
    }

    public String getAuthUrl() {
        return auth_url;
    }

    public String getClientId() {
        return client_id;
    }

    public String getEmail() {
        return email;
    }

    public String getHint() {
        return hint;
    }

    public String getProvider() {
        return provider;
    }

    public String getRedirectUri() {
        return redirect_uri;
    }

    public String getTutorialUrl() {
        return tutorial_url;
    }

    /**
     * TextUtils.isEmpty is true for both null and "". So a null or empty auth_url gives false,
     * while any other value, even " ", gives true.
     */
    public boolean isOAuth() {
        return !TextUtils.isEmpty(auth_url);
    }

    public void setAccountType(String account_type) {
        this.account_type = account_type;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    /**
     * Setting this field to a non-empty value makes isOAuth return true, and setting it to null
     * makes it return false.
     */
    public void setAuthUrl(String auth_url) {
        this.auth_url = auth_url;
    }

    public void setClientId(String client_id) {
        this.client_id = client_id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setRedirectUri(String redirect_uri) {
        this.redirect_uri = redirect_uri;
    }

    public void setTutorialUrl(String tutorial_url) {
        this.tutorial_url = tutorial_url;
    }
}
