/*
 * An immutable holder of one bitmap, which is kept as given.
 */
package com.mivorio.dev86290.app252127;

import android.graphics.Bitmap;

/**
 * The image that an ImageViewTouchBase shows.
 */
public final class DisplayableImage {

	private final Bitmap bitmap;

	public DisplayableImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
