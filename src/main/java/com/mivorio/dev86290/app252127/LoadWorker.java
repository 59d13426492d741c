/*
 * Runnable that drains ImageLoader's request queue while holding its own lock, which load also
 * takes when adding requests. Each request is served from the cache when possible. Otherwise its
 * drawable is read from the icon typed array, cached, and posted through the loader's handler.
 * Requests with out-of-range indexes or missing resources are dropped without a callback.
 */
package com.mivorio.dev86290.app252127;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class LoadWorker implements Runnable {

	final ImageLoader owner;

	LoadWorker(ImageLoader imageLoader) {
		owner = imageLoader;
	}

	@Override
	public void run() {
		synchronized (this) {
			while (owner.requests.size() > 0) {
				final LoadRequest request = (LoadRequest) owner.requests.remove(0);
				if (request != null) {
					// Both checks are needed because LruDrawableCache's getDrawable returns null
					// once its context is gone, even when hasDrawable is true.
					if (owner.cache.hasDrawable(request.index) && owner.cache.getDrawable(request.index) != null) {
						Runnable runnable = new CachedDrawableDelivery(this, request);
						owner.handler.post(runnable);
						continue;
					}
					Context context = owner.contextRef != null ? (Context) owner.contextRef.get() : null;
					TypedArray typedArray = owner.typedArrayRef != null ? (TypedArray) owner.typedArrayRef.get() : null;

					// tries to get new reference if null
					if (typedArray == null && context != null) {
						// The typed array is only weakly held, so it is obtained again from the
						// context's resources if it was collected.
						owner.reloadTypedArray(context.getResources());
						if (owner.typedArrayRef != null) {
							typedArray = (TypedArray) owner.typedArrayRef.get();
						}
					}
					// For example, index 20 in an array of length 16 fails the length check and
					// gets no callback.
					if (context != null && typedArray != null && request != null
							&& request.index >= 0 && request.index < 16777215 && request.index < typedArray.length()) {

						try {
							Drawable drawable = typedArray.getDrawable(request.index);
							if (drawable != null) {
								owner.cache.putDrawable(request.index, drawable);
								Runnable runnable = new DrawableDelivery(this, request, drawable);
								owner.handler.post(runnable);
							}
						} catch (Resources.NotFoundException nfe) {
						}
					}
				}
			}
		}
	}

}
