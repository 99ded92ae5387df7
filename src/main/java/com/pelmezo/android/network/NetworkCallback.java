/*
 * Reports a request's parsed result, or the Volley error on failure.
 */
package com.pelmezo.android.network;

import com.android.volley.VolleyError;

public interface NetworkCallback<T> {
    public void onSuccess(T result);
    public void onError(VolleyError error);
}
