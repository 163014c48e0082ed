package com.evrenex.imageloader;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {

	/**
	 * Access order (true) puts the least recently read or written entry first, so eviction starts
	 * there.
	 */
	private Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(10, 1.5f, true);
	private long maxSize = 1000000;
	private long currentSize = 0;

	/**
	 * Creates a memory cache with a max cache size of 1/8 the memory allocated
	 * to the program.
	 */
	public MemoryCache() {
		// For example, a 64 MB heap gives an 8 MB limit.
		setMaxSize(Runtime.getRuntime().maxMemory() / 8);
	}

	/**
	 * Evicts from the oldest end until the tracked size is at or below maxSize.
	 */
	private void trimToSize() {
		if (currentSize > maxSize) {
			// oldest entries appear first in iterator
			Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Bitmap> entry = iter.next();
				currentSize -= sizeOf(entry.getValue());
				iter.remove();
				if (currentSize <= maxSize)
					break;
			}
			Log.i("MemoryCache", "Clean cache. New size " + cache.size());
		}
	}

	/**
	 * For example, a 256x256 ARGB_8888 bitmap is 1024 row bytes times 256, or 262144 bytes. Null
	 * counts as 0.
	 */
	long sizeOf(Bitmap bitmap) {
		if (bitmap == null)
			return 0;
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
	
	/**
	 * Returns null both for a missing key and for a stored null bitmap.
	 */
	public synchronized Bitmap get(String id) {
		try {
			if (!cache.containsKey(id))
				return null;
			// NullPointerException sometimes happens here
			return cache.get(id);
		} catch (NullPointerException ex) {
			return null;
		}
	}

	public synchronized void clear() {
		cache.clear();
		currentSize = 0;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	public synchronized void put(String key, Bitmap bitmap) {
		try {
			// Subtracts the replaced bitmap first so currentSize counts each key once.
			if (cache.containsKey(key))
				currentSize -= sizeOf(cache.get(key));
			cache.put(key, bitmap);
			currentSize += sizeOf(bitmap);
			trimToSize();
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}
	
	

}
