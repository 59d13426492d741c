/*
 * Subclasses take each touch event in onTouchEvent and report pinch steps to the package-visible
 * listener; isInProgress tells whether a pinch is under way.
 */
package com.mivorio.dev86290.app252127;

import android.view.MotionEvent;

/**
 * Finds two-finger pinches in touch events and reports each step to its listener.
 */
public abstract class ScaleDetectorBase {

	ImageScaleListener listener;

	public abstract boolean onTouchEvent(MotionEvent event);

	public abstract boolean isInProgress();
}
