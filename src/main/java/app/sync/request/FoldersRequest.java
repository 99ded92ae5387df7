/*
 * Builds a GET of the folders endpoint whose answer is parsed into a list of MailLabel. The caller
 * queues it.
 */
package app.sync.request;

import com.android.volley.Request;
import com.pelmezo.android.fullcloud.library.AuthInfo;
import com.pelmezo.android.fullcloud.library.Util;

import app.api.parsers.LabelListJsonParser;
import app.mail.model.MailLabel;

import java.util.List;

/**
 * Fetches the folders of the account that the token signs in as.
 */
public class FoldersRequest extends BaseRequest<List<MailLabel>> {
    public final String token;

    public FoldersRequest(String token, Callback callback) {
        super(Request.Method.GET, AuthInfo.BASE_API_URL + "folders", new LabelListJsonParser(), callback, 30);
        this.token = token;
    }

    @Override
    public void addHeaders() {
        // The header is built from the stored token when addToQueue runs, not from the current
        // session as the message and thread requests do.
        mHeaders.put("Authorization", Util.getBasicAuthToken(token));
    }
}
