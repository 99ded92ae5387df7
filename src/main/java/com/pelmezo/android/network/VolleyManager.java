/*
 * Holds one app-wide Volley request queue and one image loader, created together in the static
 * initializer the first time the class is used, so every caller shares the same queue. The
 * initializer needs Mailtime.getInstance() to supply a context at that moment.
 */
package com.pelmezo.android.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pelmezo.android.Mailtime;

public abstract class VolleyManager {
	private static RequestQueue sRequestQueue;
	private static ImageCacheLoader sImageLoader;

	static {
		Context context = Mailtime.getInstance();
		sRequestQueue = Volley.newRequestQueue(context);
		LruImageCache imageCache = new LruImageCache();
		sImageLoader = new ImageCacheLoader(sRequestQueue, imageCache);
	}

	public static RequestQueue getRequestQueue() {
		return sRequestQueue;
	}

	public static ImageCacheLoader getImageLoader() {
		return sImageLoader;
	}
}
