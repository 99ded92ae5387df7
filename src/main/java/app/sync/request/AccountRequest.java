/*
 * Builds a GET of the account endpoint, authorized with a basic-auth header derived from the given
 * token. The caller queues it with addToQueue.
 */
package app.sync.request;

import com.android.volley.Request;
import com.pelmezo.android.fullcloud.library.AuthInfo;
import com.pelmezo.android.fullcloud.library.Util;

import app.api.parsers.AccountJsonParser;
import app.mail.model.Account;

/**
 * Fetches the account that the given token (an account id) signs in as.
 */
public class AccountRequest extends BaseRequest<Account> {
    public final String token;

    public AccountRequest(String token, Callback callback) {
        super(Request.Method.GET, AuthInfo.BASE_API_URL + "account", new AccountJsonParser(), callback, 30);
        this.token = token;
    }

    @Override
    public void addHeaders() {
        // Runs from addToQueue, after the constructor has stored token, so the header always sees
        // it.
        mHeaders.put("Authorization", Util.getBasicAuthToken(token));
    }
}
