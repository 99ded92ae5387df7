/*
 * Marks a whole thread read with a PUT to its URL in the current namespace, passing null for both
 * parser and callback.
 */
package com.pelmezo.android.network;

import com.android.volley.Request;
import com.pelmezo.android.library.Session;

import org.json.JSONArray;

public class SetThreadAsReadRequest extends BaseAPIRequest {

	public SetThreadAsReadRequest(String threadId) {
        super(Request.Method.PUT, "https://api.nylas.com/n/"
                + Session.getInstance().getNamespace().getNamespaceId() + "/threads/" + threadId, null, null);
	}

	@Override
	protected void addParams() {
        // Sends remove_tags as a one-element array holding "unread"; no other tag is named.
        mParams.put("remove_tags", new JSONArray().put("unread"));
	}

	@Override
	protected void addHeaders() {

	}

}
