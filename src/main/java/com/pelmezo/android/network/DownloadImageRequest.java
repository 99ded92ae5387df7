/*
 * Fetches raw image bytes through ImageLoaderRequest with the session's authorization header,
 * passing the bytes or the error straight to the callback. Unlike the BaseRequest subclasses, it
 * is itself the Volley request and adds itself to the queue.
 */
package com.pelmezo.android.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelmezo.android.library.Session;

import java.util.HashMap;
import java.util.Map;

public class DownloadImageRequest extends ImageLoaderRequest {
    public DownloadImageRequest(final String url, final NetworkCallback<byte[]> callback) {
        super(url, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(final byte[] imageData) {
                // callback is used without a null check, so a non-null callback is required.
                callback.onSuccess(imageData);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Built fresh on each call with only Authorization, so the token is read when Volley asks
        // for headers, not at construction.
        final Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", Session.getInstance().getBasicAuthAccessToken());
        return headers;
    }

    public void addToQueue() {
        VolleyManager.getRequestQueue().add(this);
    }
}
