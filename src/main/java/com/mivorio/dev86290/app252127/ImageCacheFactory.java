/*
 * Each create call makes a new, separate cache. Its size is an eighth of the maximum heap, for
 * example 8 MB of a 64 MB heap, and bitmaps are keyed by url.
 */
package com.mivorio.dev86290.app252127;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.squareup.picasso.LruCache;

/**
 * Memory caches for Volley's image loader: the least recently used bitmaps go first once they
 * fill an eighth of the heap.
 */
public final class ImageCacheFactory {

	private ImageCacheFactory() {
	}

	public static ImageCache create() {
		final LruCache cache = new LruCache((int) (Runtime.getRuntime().maxMemory() / 8));
		return new ImageCache() {
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			public void putBitmap(String url, Bitmap bitmap) {
				cache.set(url, bitmap);
			}
		};
	}
}
