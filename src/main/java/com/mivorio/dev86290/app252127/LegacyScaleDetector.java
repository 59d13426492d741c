/*
 * Tracks a pinch by hand from raw events. A second finger starts it, each move reports the ratio
 * of the new span to the last, and any finger lifting ends it.
 */
package com.mivorio.dev86290.app252127;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The pinch detector before SDK 8, which has no ScaleGestureDetector: follows the distance
 * between the first two fingers.
 */
public class LegacyScaleDetector extends ScaleDetectorBase {

	private boolean inProgress = false;
	private float lastSpan;

	public LegacyScaleDetector(Context context) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			lastSpan = span(event);
			// A third finger, or two fingers on the same point, leaves no pinch in progress.
			inProgress = event.getPointerCount() == 2 && lastSpan > 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (inProgress) {
				float span = span(event);
				// Example: a span of 100 then 120 gives a factor of 1.2 about the midpoint of the
				// two fingers. lastSpan then becomes 120, so each factor is for one step.
				listener.onScale(span / lastSpan, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				lastSpan = span;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			inProgress = false;
			break;
		}
		// Always returns true, so the view keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	public boolean isInProgress() {
		return inProgress;
	}

	private static float span(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
