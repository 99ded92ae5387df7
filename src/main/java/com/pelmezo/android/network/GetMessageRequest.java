/*
 * GETs one message by id from the current namespace and parses it into a Message with
 * MessageParser; only the authorization header from BaseAPIRequest is sent.
 */
package com.pelmezo.android.network;

import com.android.volley.Request;
import com.pelmezo.android.datastructure.Message;
import com.pelmezo.android.library.Session;
import com.pelmezo.android.parser.MessageParser;

public class GetMessageRequest extends BaseAPIRequest {
    public GetMessageRequest(final String messageId, final NetworkCallback<Message> callback) {
        // The namespace comes from Session at construction time, and messageId is appended as is.
        super(Request.Method.GET,
                "https://api.nylas.com/n/" + Session.getInstance().getNamespace().getNamespaceId() + "/messages/" + messageId,
                new MessageParser(), callback);
    }

    @Override
    protected void addParams() { }

    @Override
    protected void addHeaders() { }
}
