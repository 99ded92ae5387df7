/*
 * Base for requests to the mail API that adds the session's authorization header just before the
 * request is queued. GetRequestBuilder makes a GET request from a path relative to the API root,
 * with no extra params or headers.
 */
package com.pelmezo.android.network;

import com.android.volley.Request;
import com.pelmezo.android.library.Session;
import com.pelmezo.android.parser.Parser;

public abstract class BaseAPIRequest extends BaseRequest {
    public static class GetRequestBuilder<D> {
        private final String mPath;
        private final Parser<D> mParser;
        private final NetworkCallback<D> mCallback;

        public GetRequestBuilder(final String path, final Parser<D> parser, final NetworkCallback<D> callback) {
            mPath = path;
            mParser = parser;
            mCallback = callback;
        }

        public BaseAPIRequest build() {
            // mPath is appended as is, so it is given without a leading slash.
            final String url = "https://api.nylas.com/" + mPath;
            return new BaseAPIRequest(Request.Method.GET, url, mParser, mCallback) {
                @Override
                protected void addParams() { }

                @Override
                protected void addHeaders() { }
            };
        }
    }

    public BaseAPIRequest(final int method, final String url, final Parser parser, final NetworkCallback callback) {
        super(method, url, parser, callback);
    }

    @Override
    public void addToQueue() {
        // Put before super.addToQueue calls addHeaders, so a subclass that puts Authorization in
        // addHeaders would replace this value.
        mHeaders.put("Authorization", Session.getInstance().getBasicAuthAccessToken());
        super.addToQueue();
    }
}
