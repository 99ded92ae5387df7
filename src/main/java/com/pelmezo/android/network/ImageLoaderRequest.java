/*
 * Fetches a URL with a Volley GET at low priority and delivers the raw response bytes unchanged,
 * leaving any decoding to the listener. Parsing runs under one lock shared by all instances. An
 * OutOfMemoryError raised during parsing becomes a ParseError instead of propagating out of the
 * worker.
 */
package com.pelmezo.android.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

public class ImageLoaderRequest extends Request<byte[]> {

    private static final int IMAGE_TIMEOUT_MS = 1000;
    private static final float IMAGE_BACKOFF_MULT = 2f;
    private static final int IMAGE_MAX_RETRIES = 2;
    private static final Object DECODE_LOCK = new Object();
    private final Response.Listener<byte[]> mListener;

    public ImageLoaderRequest(String url, Response.Listener<byte[]> listener,
                              Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        // Volley's DefaultRetryPolicy grows the timeout by timeout times multiplier on each retry:
        // 1000 ms, then 3000 ms, then 9000 ms, for at most three attempts.
        setRetryPolicy(new DefaultRetryPolicy(IMAGE_TIMEOUT_MS, IMAGE_MAX_RETRIES, IMAGE_BACKOFF_MULT));
        mListener = listener;
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Serialize all parsing on a global lock.
        synchronized (DECODE_LOCK) {
            try {
                return doParse(response);
            } catch (OutOfMemoryError e) {
                VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
                return Response.error(new ParseError(e));
            }
        }
    }

    private Response<byte[]> doParse(NetworkResponse response) {
        Response<byte[]> parsedResponse;
        // A null response becomes a ParseError rather than a success with no data.
        if (response == null) {
            parsedResponse = Response.error(new ParseError());
        } else {
            byte[] bitmap = response.data;
            // The bytes pass through as-is, and the cache entry is built from the response
            // headers, so caching follows what the server declares.
            parsedResponse = Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
        }
        return parsedResponse;
    }

    /**
     * Delivers the downloaded bytes to the listener.
     */
    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }
}
