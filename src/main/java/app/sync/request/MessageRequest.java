/*
 * Builds a GET for one message, parsed into a MessageDetail. The caller queues it.
 */
package app.sync.request;

import com.android.volley.Request;
import com.pelmezo.android.fullcloud.library.AuthInfo;
import com.pelmezo.android.fullcloud.library.Session;

import app.api.parsers.MessageJsonParser;
import app.mail.model.MessageDetail;

/**
 * Fetches one message of the current user by id.
 */
public class MessageRequest extends BaseRequest<MessageDetail> {

    public MessageRequest(String messageId, Callback callback) {
        // The id is appended without encoding, so it must already be a valid path segment.
        super(Request.Method.GET, AuthInfo.BASE_API_URL + "messages/" + messageId, new MessageJsonParser(), callback, 30);
    }

    @Override
    public void addHeaders() {
        // The session token is read when addToQueue runs, so the header reflects whoever is signed
        // in at that moment.
        mHeaders.put("Authorization", Session.getInstance().getBasicAuthAccessToken());
    }
}
