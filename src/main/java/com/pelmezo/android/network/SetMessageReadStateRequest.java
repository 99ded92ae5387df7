/*
 * Sets or clears the unread flag on one message with a PUT to that message's URL in the current
 * namespace, passing null for both parser and callback.
 */
package com.pelmezo.android.network;

import com.android.volley.Request;
import com.pelmezo.android.library.Session;

public class SetMessageReadStateRequest extends BaseAPIRequest {

    private boolean mUnRead;

	public SetMessageReadStateRequest(boolean unread, String messageId) {
		super(Request.Method.PUT, "https://api.nylas.com/n/"
                + Session.getInstance().getNamespace().getNamespaceId() + "/messages/" + messageId, null, null);
        mUnRead = unread;
	}

	@Override
	protected void addParams() {

        // true marks the message unread; false marks it read.
        mParams.put("unread", mUnRead);
	}

	@Override
	protected void addHeaders() {

	}

}
