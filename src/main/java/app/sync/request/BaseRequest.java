/*
 * Turns a method, URL, parser and timeout into a Volley StringRequest on one shared queue with no
 * cache. A call to addToQueue runs the subclass hooks addHeaders and addParams, redirects the URL
 * with pointHost, and builds a request that takes its headers, body and content type back from
 * this object. Volley answers on the main thread. The listener then parses the string and calls
 * the callback once: with the parsed value, with the parse error, with an ApiException2 for an
 * HTTP error status, or with the VolleyError when no response arrived.
 */
package app.sync.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

import app.api.parsers.JsonParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a Volley StringRequest: subclasses fill mHeaders and mParams (sent as a JSON body), the
 * answer goes through the parser to the callback, and an HTTP error answer arrives as
 * ApiException2.
 */
public class BaseRequest<T> {
    /**
     * The host setting: when this system property holds a base such as http://127.0.0.1:8080,
     * every request (Volley and OkHttp alike) goes to it, keeping its path and query.
     */
    public static final String HOST_PROPERTY = "mailtime.host";

    /**
     * Created lazily by getRequestQueue and shared by every request in the process.
     */
    public static RequestQueue sRequestQueue;

    public final int mMethod;
    public final String mUrl;
    public final JsonParser<T> mParser;
    public final Callback<T> mCallback;
    public final int mTimeoutSeconds;
    /**
     * Filled by addHeaders during addToQueue and handed to Volley as it is.
     */
    public final Map<String, String> mHeaders = new HashMap<>();
    /**
     * Filled by addParams. An empty map means the request has no body.
     */
    public final Map<String, Object> mParams = new HashMap<>();

    public BaseRequest(int method, String url, JsonParser<T> parser, Callback<T> callback, int timeoutSeconds) {
        mMethod = method;
        mUrl = url;
        mParser = parser;
        mCallback = callback;
        mTimeoutSeconds = timeoutSeconds;
    }

    /**
     * Returns url with its scheme and host replaced by the host setting, or url unchanged when the
     * setting is not given.
     */
    public static String pointHost(String url) {
        String host = System.getProperty(HOST_PROPERTY);
        if (host == null || host.isEmpty()) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return host + (pathStart < 0 ? "/" : url.substring(pathStart));
    }

    /**
     * Synchronized so that concurrent first calls create and start only one queue. NoCache means
     * no response is ever stored.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            sRequestQueue.start();
        }
        return sRequestQueue;
    }

    public void addHeaders() {
    }

    public void addParams() {
    }

    public byte[] getBody() {
        // Volley sends no body when this returns null, as for the GET requests that never fill
        // mParams.
        if (mParams.isEmpty()) return null;
        JSONObject jsonObject = new JSONObject();
        try {
            for (String key : mParams.keySet()) {
                // Each value goes through JSONObject.put. A non-finite number makes put throw
                // JSONException, which is rethrown as IllegalArgumentException.
                jsonObject.put(key, mParams.get(key));
            }
            return jsonObject.toString().getBytes("utf-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    public void addToQueue() {
        // The hooks run before the request is built, so fields that subclasses set in their
        // constructors are already available. Calling addToQueue twice runs the hooks again, which
        // only overwrite the same keys.
        addHeaders();
        addParams();
        StringRequest request = new StringRequest(mMethod, pointHost(mUrl), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (mCallback == null) return;
                T result;
                try {
                    // A null parser, as in RegisterRequest, reports success with a null result.
                    result = mParser != null ? mParser.parse(response) : null;
                } catch (JSONException e) {
                    mCallback.onError(e);
                    return;
                }
                mCallback.onSuccess(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mCallback == null) return;
                if (error.networkResponse != null) {
                    // Error bodies are decoded with the platform default charset. A missing body
                    // becomes an empty string.
                    String body = error.networkResponse.data != null ? new String(error.networkResponse.data) : "";
                    mCallback.onError(new ApiException2(error.networkResponse.statusCode, body));
                } else {
                    // When no HTTP response arrived at all, for example on a timeout or a lost
                    // connection, the VolleyError is passed through unchanged.
                    mCallback.onError(error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return mHeaders;
            }

            @Override
            public byte[] getBody() {
                return BaseRequest.this.getBody();
            }

            @Override
            public String getBodyContentType() {
                return BaseRequest.this.getBodyContentType();
            }
        };
        request.setShouldCache(false);
        // The timeout in whole seconds is turned into milliseconds, so 30 gives 30000. Zero
        // retries means a timeout goes straight to onErrorResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(mTimeoutSeconds * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(request);
    }
}
