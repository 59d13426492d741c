/*
 * A scale detector calls it for each step. The step applies at once, without animation, and marks
 * the view as scaling.
 */
package com.mivorio.dev86290.app252127;

/**
 * An ImageViewTouch's pinch: each step scales the image by the step's factor about the fingers'
 * focus, beyond the zoom range if the fingers go there (the lift brings it back).
 */
public class ImageScaleListener {

	private final ImageViewTouch view;

	public ImageScaleListener(ImageViewTouch view) {
		this.view = view;
	}

	public boolean onScale(float scaleFactor, float focusX, float focusY) {
		view.scaling = true;
		// Factors multiply: at scale 2, a step of 1.1 gives 2.2.
		view.zoomTo(view.getScale() * scaleFactor, focusX, focusY);
		return true;
	}
}
