/*
 * Memory cache of bitmaps keyed by URL for Volley's ImageLoader; once the total byte size passes
 * the limit, the least recently used images are evicted.
 */
package com.pelmezo.android.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class VolleyImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	/**
	 * Counted in bytes because sizeOf returns bytes: 10 * 1024 * 1024 = 10,485,760.
	 */
	private static final int IMAGE_CACHE_SIZE_BYTES = 10 * 1024 * 1024;

	public VolleyImageCache() {
		super(IMAGE_CACHE_SIZE_BYTES);
	}

	@Override
	protected int sizeOf(String url, Bitmap image) {
		// Byte size of a bitmap; for example a 100x50 ARGB_8888 image has 400 row bytes, so 400 *
		// 50 = 20,000.
		return image.getRowBytes() * image.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
