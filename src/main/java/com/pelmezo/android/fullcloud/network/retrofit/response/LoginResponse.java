/*
 * Login reply holding the account id and a message. Both stay null when the server leaves them
 * out.
 */
package com.pelmezo.android.fullcloud.network.retrofit.response;

public class LoginResponse {
    public String account_id;
    public String message;

    public String getAccount_id() {
        return account_id;
    }

    public String getMessage() {
        return message;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
