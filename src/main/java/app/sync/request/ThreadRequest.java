/*
 * Builds a GET for one thread in the expanded view, parsed into a MailThread. The caller queues
 * it.
 */
package app.sync.request;

import com.android.volley.Request;
import com.pelmezo.android.fullcloud.library.AuthInfo;
import com.pelmezo.android.fullcloud.library.Session;

import app.api.parsers.ThreadJsonParser;
import app.mail.model.MailThread;

/**
 * Fetches one thread of the current user with its messages expanded.
 */
public class ThreadRequest extends BaseRequest<MailThread> {

    public ThreadRequest(String threadId, Callback callback) {
        super(Request.Method.GET, AuthInfo.BASE_API_URL + "threads/" + threadId + "?view=expanded",
                new ThreadJsonParser(), callback, 30);
    }

    @Override
    public void addHeaders() {
        // The session token is read when addToQueue runs, so the header reflects the user signed
        // in at that moment.
        mHeaders.put("Authorization", Session.getInstance().getBasicAuthAccessToken());
    }
}
