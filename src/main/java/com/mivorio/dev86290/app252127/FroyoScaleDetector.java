/*
 * Wraps the platform detector: touch events are passed to it, and each scale step goes on to the
 * inherited listener as a factor and a focus point.
 */
package com.mivorio.dev86290.app252127;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The pinch detector of SDK 8 and later: the platform's ScaleGestureDetector.
 */
public class FroyoScaleDetector extends ScaleDetectorBase {

	private final ScaleGestureDetector detector;

	public FroyoScaleDetector(Context context) {
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// When the listener returns true, the platform detector treats the step as used,
				// so the next factor is measured from this step.
				return listener.onScale(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean isInProgress() {
		return detector.isInProgress();
	}
}
