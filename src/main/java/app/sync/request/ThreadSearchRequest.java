/*
 * Builds a paged search GET whose result type depends on the parser the caller supplies. The
 * caller queues it.
 */
package app.sync.request;

import android.net.Uri;

import com.android.volley.Request;
import com.pelmezo.android.fullcloud.library.AuthInfo;
import com.pelmezo.android.fullcloud.library.Session;

import app.api.parsers.JsonParser;

/**
 * Searches the current user's threads for the query, one page of limit results from offset.
 */
public class ThreadSearchRequest extends BaseRequest {

    public ThreadSearchRequest(int limit, int offset, String query, JsonParser parser, Callback callback) {
        // Only the query is encoded, so a query of "a b" yields q=a%20b. The limit and offset are
        // plain integers.
        super(Request.Method.GET, AuthInfo.BASE_API_URL + "threads/search?q=" + Uri.encode(query) + "&limit=" + limit + "&offset=" + offset,
                parser, callback, 30);
    }

    @Override
    public void addHeaders() {
        mHeaders.put("Authorization", Session.getInstance().getBasicAuthAccessToken());
    }
}
