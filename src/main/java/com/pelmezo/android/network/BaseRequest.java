/*
 * Wraps a Volley StringRequest: subclasses fill mHeaders and mParams in addHeaders and addParams,
 * and addToQueue turns the params into a JSON body and queues the request on the VolleyManager
 * queue. The response string goes through the given parser to the callback. The listeners are made
 * once in the constructor, while headers and body are built at each addToQueue call.
 */
package com.pelmezo.android.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelmezo.android.parser.Parser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest<D> {
    private static final String PROTOCOL_CHARSET = "utf-8";

    private final int mMethod;
    private final String mUrl;
    /**
     * Passed by reference to the StringRequest, so it holds whatever entries are in the map when
     * Volley reads the headers.
     */
    protected final Map<String, String> mHeaders;
    protected final Map<String, Object> mParams;

    private final Response.Listener<String> mListener;
    private final Response.ErrorListener mErrorListener;

    public BaseRequest(final int method, final String url, final Parser<D> parser, final NetworkCallback<D> callback) {
        mHeaders = new HashMap<>();
        mParams = new HashMap<>();
        mMethod = method;
        mUrl = url;
        mListener = createListener(parser, callback);
        mErrorListener = createErrorListener(callback);
    }

    protected abstract void addParams();

    protected abstract void addHeaders();

    public void addToQueue() {
        // Headers and params must be filled before the body is built and the request created, or
        // they would be missing from it.
        addHeaders();
        addParams();
        final StringRequest mVolleyRequest = createRequest(mMethod, mUrl, mHeaders, constructBody(),
                mListener, mErrorListener);
        VolleyManager.getRequestQueue().add(mVolleyRequest);
    }

    private byte[] constructBody() {
        final Map<String, Object> params = mParams;
        // Returns null when there are no params, so GET requests send no body.
        if (params.isEmpty()) return null;

        byte[] body = null;

        final JSONObject jsonObject = new JSONObject();
        try {
            // Values go in as given, e.g. a JSONArray stays nested; JSONObject.put throws for
            // non-finite doubles, which comes out here as IllegalArgumentException.
            for (final String key : params.keySet()) {
                jsonObject.put(key, params.get(key));
            }
        } catch (final JSONException e) {
            throw new IllegalArgumentException(e);
        }
        try {
            // UTF-8 is always supported on Java, so the catch is not expected to run; if it did,
            // body would stay null.
            body = jsonObject.toString().getBytes(PROTOCOL_CHARSET);
        } catch (final UnsupportedEncodingException e) { }
        return body;
    }

    private static StringRequest createRequest(final int method, final String url, final Map<String, String> headers,
                                               final byte[] body, final Response.Listener<String> listener,
                                               final Response.ErrorListener errorListener) {
        return new StringRequest(method, url, listener, errorListener) {
            @Override
            public Request<?> setRetryPolicy(final RetryPolicy retryPolicy) {
                // Any policy set on this request is replaced by a 30000 ms timeout with 0 retries,
                // keeping the default backoff multiplier.
                return super.setRetryPolicy(new DefaultRetryPolicy(
                        30000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            public String getBodyContentType() {
                // Only POST and PUT label the body as JSON; other methods keep Volley's
                // form-encoded default.
                if (method == Method.POST || method == Method.PUT) {
                    return "application/json";
                }
                return super.getBodyContentType();
            }
        };
    }

    private static <D> Response.Listener<String> createListener(final Parser<D> parser,
                                                                final NetworkCallback<D> callback) {

        return new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // A null callback means the response is ignored; a null parser gives
                // onSuccess(null) for requests whose body is not needed.
                if (callback != null) {
                    try {
                        final D result;
                        if (parser != null) {
                            result = parser.parse(response);
                        } else {
                            result = null;
                        }
                        callback.onSuccess(result);
                    } catch (final JSONException e) {
                        // Parse failures are wrapped in a VolleyError so callers handle them in
                        // the same onError path as network errors.
                        callback.onError(new VolleyError(e.getMessage(), e));
                    }
                }
            }
        };
    }

    private static Response.ErrorListener createErrorListener(final NetworkCallback<?> callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                if (callback != null) callback.onError(error);
            }
        };
    }
}
