/*
 * Holds authentication endpoint strings and provider type names. The three auth endpoints are
 * built by appending a path to BASE_API_URL, which ends in a slash, while REGISTER_API_URL is a
 * separate absolute address with its own port.
 */
package com.pelmezo.android.fullcloud.library;

public class AuthInfo {
    public static final String BASE_API_URL = "https://api.backend.example/";

    public static final String MAILTIME_AUTH_URL = BASE_API_URL + "auth";
    public static final String SELENE_AUTH_LOGIN = BASE_API_URL + "auth/login";
    public static final String SELENE_AUTH_PROVIDER = BASE_API_URL + "auth/provider";
    public static final String REGISTER_API_URL = "https://203.0.113.10:8443/Register";
    public static final String OAUTH = "oauth";
    public static final String OAUTH_2 = "oauth2";
    public static final String GENERIC = "generic";
    public static final String CUSTOM = "custom";
}
