/*
 * Receives events from a GestureDetector and turns them into calls on the view it was built with.
 */
package com.mivorio.dev86290.app252127;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * An ImageViewTouch's taps and drags: a double tap zooms to the view's next zoom step about the
 * tap, a drag pans the image unless a pinch has just scaled it.
 */
public class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final ImageViewTouch view;

	public ImageGestureListener(ImageViewTouch view) {
		this.view = view;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// The zoom animates over 200 ms about the tap point.
		view.zoomTo(view.computeZoom(view.getScale(), view.getMaxZoom()), e.getX(), e.getY(), 200f);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// ImageScaleListener sets scaling during a pinch; returning false leaves the scroll
		// unhandled.
		if (view.scaling) {
			return false;
		}
		// The distances are the old position minus the new, so they are negated to make the image
		// follow the finger.
		view.panBy(-distanceX, -distanceY);
		return true;
	}
}
