/*
 * Runnable posted to the loader's handler that passes an already loaded drawable to the request's
 * callback; a request without a callback is dropped.
 */
package com.mivorio.dev86290.app252127;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable {

	final LoadWorker worker;
	final LoadRequest request;
	final Drawable drawable;

	DrawableDelivery(LoadWorker loadWorker, LoadRequest loadRequest, Drawable incomingDrawable) {
		worker = loadWorker;
		request = loadRequest;
		drawable = incomingDrawable;
	}

	@Override
	public void run() {
		if (request.callback != null) {
			request.callback.onDrawableReady(drawable);
		}
	}

}
