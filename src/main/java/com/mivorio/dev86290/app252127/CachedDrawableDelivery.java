/*
 * Runnable posted to the loader's handler that passes the cached drawable for the request's index
 * to the request's callback.
 */
package com.mivorio.dev86290.app252127;

import android.graphics.drawable.Drawable;

final class CachedDrawableDelivery implements Runnable {

	final LoadWorker worker;
	final LoadRequest request;

	CachedDrawableDelivery(LoadWorker loadWorker, LoadRequest loadRequest) {
		worker = loadWorker;
		request = loadRequest;
	}

	@Override
	public void run() {
		if (request.callback != null) {
			// Read when the runnable runs rather than when it was posted, so a null result by then
			// means no callback is made.
			Drawable drawable = worker.owner.cache.getDrawable(request.index);
			if (drawable != null) {
				request.callback.onDrawableReady(drawable);
			}
		}
	}

}
