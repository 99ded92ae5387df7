/*
 * Callback for a request: a parsed value on success, or a VolleyError.
 */
package com.pelmezo.android.network;

import com.android.volley.VolleyError;

public interface VolleyCallback<T> {
	void onSuccess(T t);
	void onError(VolleyError error);
}
