/*
 * Two-level byte cache for image data, keyed by the MD5 of the URL. A 10 MiB in-memory LRU is
 * checked first, then a 100 MiB DiskLruCache in an "image" directory under external storage.
 * getContent promotes disk hits into memory, while putContent writes to both levels. The disk
 * level is skipped whenever it failed to open.
 */
package com.pelmezo.android.network;

import android.os.Environment;
import android.support.v4.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.pelmezo.android.library.MD5Utils;
import com.pelmezo.android.library.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LruImageCache implements ImageCacheLoader.ImageCache {
	private static final int RAM_CACHE_SIZE = 1024*1024*10;
	private static final String DISK_CACHE_DIR = "image";
	private static final long DISK_MAX_SIZE = 1024*1024*100;
	
	/**
	 * sizeOf counts bytes, so the 10 MiB limit (10,485,760 bytes) bounds total stored image data;
	 * for example, adding a second 6 MiB entry evicts the least recently used one.
	 */
	LruCache<String, byte[]> lruCache = new LruCache<String, byte[]>(RAM_CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value.length;
        }
    };

	DiskLruCache diskLruCache;
	
	public LruImageCache() {
		// mkdir creates only the last directory, so this relies on the external storage root
		// already existing.
		File diskCacheLocation = new File(Environment.getExternalStorageDirectory(), DISK_CACHE_DIR);
		if (!diskCacheLocation.exists())
			diskCacheLocation.mkdir();
		try {
			// App version 1 and one value per entry; index 0 in the stream calls below refers to
			// that single value.
			diskLruCache = DiskLruCache.open(diskCacheLocation, 1, 1, DISK_MAX_SIZE);
		} catch (IOException e) {
			// If opening fails diskLruCache stays null, and later disk reads and writes are skipped.
			e.printStackTrace();
		}
	}

    @Override
    public byte[] getContent(String url) {
    	String key = MD5Utils.getMD5(url);
    	byte[] content = lruCache.get(key);
    	if (content == null) {
    		content = getContentFromDiskLruCache(key);
    		// Disk hits are copied into memory so the next lookup for the same URL skips disk I/O.
    		if (content != null)
    			lruCache.put(key, content);
    	}
        return content;
    }

    @Override
    public void putContent(String url, byte[] content) {
    	String key = MD5Utils.getMD5(url);
    	lruCache.put(key, content);
    	putContentToDiskLruCache(key, content);
    }

	private void putContentToDiskLruCache(String key, byte[] content) {
		if (diskLruCache == null)
			return;
		DiskLruCache.Editor editor = null;
		try {
			// edit returns null while another edit of the same key is open, and the write is then
			// skipped.
			editor = diskLruCache.edit(key);
			if (editor != null) {
				OutputStream out = editor.newOutputStream(0);
				try {
					out.write(content);
				} finally {
					out.close();
				}
				editor.commit();
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (editor != null) {
				try {
					// Aborting releases the pending edit so the key can be edited again later.
					editor.abort();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private byte[] getContentFromDiskLruCache(String key) {
		if (diskLruCache == null)
			return null;
		try {
			DiskLruCache.Snapshot snapShot = diskLruCache.get(key);
			if (snapShot != null) {
				InputStream is = snapShot.getInputStream(0);
				if (is != null)
					return Util.readByteArrayFromInputStream(is);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
