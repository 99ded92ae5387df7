/*
 * Holds the account id and message returned after a code is sent, both fixed at construction.
 */
package com.pelmezo.android.fullcloud.datastructure;

public class MailTimeSendCodeResponse {
    private final String mAccountId;
    private final String mMsg;

    public MailTimeSendCodeResponse(String accountId, String msg) {
        mAccountId = accountId;
        mMsg = msg;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public String getMsg() {
        return mMsg;
    }
}
