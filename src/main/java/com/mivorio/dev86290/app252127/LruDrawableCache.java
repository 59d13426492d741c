/*
 * Drawable cache backed by a Picasso LruCache and keyed by the decimal string of the id. Drawables
 * are stored as bitmaps, with non-bitmap drawables drawn onto a new ARGB_8888 bitmap. Each read
 * wraps the stored bitmap in a new BitmapDrawable using the resources of a weakly held context.
 */
package com.mivorio.dev86290.app252127;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * Implementation of 'DrawableCache' that uses an LRU cache
 */
public final class LruDrawableCache implements DrawableCache {

	private final LruCache lruCache;

	private WeakReference contextRef = null;

	public LruDrawableCache(Context context) {
		lruCache = new LruCache(context);
		contextRef = new WeakReference(context);
	}

	@Override
	public Drawable getDrawable(int id) {
		Bitmap bmp = lruCache.get(Integer.toString(id));
		Context context = contextRef != null ? (Context) contextRef.get() : null;
		Resources resources = context != null ? context.getResources() : null;
		// Returns null when the entry is missing or the context was collected, even if a bitmap is
		// still cached.
		return bmp != null && resources != null ? new BitmapDrawable(resources, bmp) : null;
	}

	@Override
	public void putDrawable(int id, Drawable input) {
		Bitmap bitmap = null;
		if (input instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) input).getBitmap();
		} else {
			// Sizes of zero or less become 1, so a drawable with no intrinsic size, such as a
			// plain color, is stored as a 1x1 bitmap.
			final int width = input.getIntrinsicWidth() > 0 ? input.getIntrinsicWidth() : 1;
			final int height = input.getIntrinsicHeight() > 0 ? input.getIntrinsicHeight() : 1;
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);
			input.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			input.draw(canvas);
		}
		if (bitmap != null) {
			lruCache.set(Integer.toString(id), bitmap);
		}
	}

	@Override
	public boolean hasDrawable(int id) {
		return lruCache.get(Integer.toString(id)) != null;
	}

}
