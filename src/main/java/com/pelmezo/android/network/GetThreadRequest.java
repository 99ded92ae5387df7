/*
 * GETs one thread by id from the current namespace with the expanded view and parses it into a
 * MailThread with ThreadParser.
 */
package com.pelmezo.android.network;

import com.android.volley.Request;
import com.pelmezo.android.datastructure.MailThread;
import com.pelmezo.android.library.Session;
import com.pelmezo.android.parser.ThreadParser;

public class GetThreadRequest extends BaseAPIRequest {
    public GetThreadRequest(final String threadId, final NetworkCallback<MailThread> callback) {
        // The query is part of the fixed URL; mParams stays empty, so no body is sent.
        super(Request.Method.GET,
                "https://api.nylas.com/n/" + Session.getInstance().getNamespace().getNamespaceId()
                        + "/threads/" + threadId + "/?view=expanded",
                new ThreadParser(), callback);
    }

    @Override
    protected void addParams() { }

    @Override
    protected void addHeaders() { }
}
