/*
 * Rebuilds the shown matrix from two others. fit recomputes the base matrix on each layout or new
 * image, and zoomTo and panBy change the user matrix. Every change ends in center, which corrects
 * the user translation and applies base then user to the ImageView. The user matrix survives a
 * relayout, so the zoom is kept while the fit adjusts.
 */
package com.mivorio.dev86290.app252127;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows an image fitted and centred in the view, zoomed and panned through the image matrix: the
 * base matrix fits the image, the user matrix holds the zoom (its scale, 1 = fitted) and the pan.
 */
public abstract class ImageViewTouchBase extends ImageView {

	/** The largest zoom, over the fitted size. */
	private static final float MAX_ZOOM = 3f;

	/**
	 * Rebuilt by fit from the bitmap size and the view size; gestures never change it.
	 */
	private final Matrix baseMatrix = new Matrix();
	/**
	 * Only scales and translations are ever posted to it, so its MSCALE_X is the zoom.
	 */
	private final Matrix userMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] values = new float[9];
	private final Handler handler = new Handler();
	private DisplayableImage model = null;
	private Runnable zoomAnimation;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	protected void initialize() {
		setScaleType(ScaleType.MATRIX);
	}

	/** Shows the image fitted; firstLayout also drops the zoom and pan of the image before. */
	public void setImageModel(DisplayableImage model, boolean firstLayout) {
		this.model = model;
		setImageBitmap(model.getBitmap());
		if (firstLayout) {
			userMatrix.reset();
		}
		fit();
	}

	public float getMaxZoom() {
		return MAX_ZOOM;
	}

	public float getScale() {
		userMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Called with the new scale after every change of the zoom. */
	protected void onScaleChanged(float scale) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fit();
	}

	/**
	 * Example: an 800x600 bitmap in a 400x600 view gets scale min(0.5, 1) = 0.5, making it
	 * 400x300, moved down by (600 - 300) / 2 = 150. Nothing happens until there is an image and a
	 * size.
	 */
	private void fit() {
		if (model == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float width = model.getBitmap().getWidth();
		float height = model.getBitmap().getHeight();
		float scale = Math.min(getWidth() / width, getHeight() / height);
		baseMatrix.setScale(scale, scale);
		baseMatrix.postTranslate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
		center();
	}

	/** Zooms to the scale about the view's centre, over durationMs. */
	protected void zoomTo(float scale, float durationMs) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
	}

	protected void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		final long startTime = SystemClock.uptimeMillis();
		// Read once, so every step interpolates from the scale at the start. Going from 1 to 3
		// over 200 ms, the step at 100 ms sets 2.
		final float oldScale = getScale();
		// A new zoom replaces one that is still running.
		handler.removeCallbacks(zoomAnimation);
		zoomAnimation = new Runnable() {
			public void run() {
				float elapsed = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				zoomTo(elapsed < durationMs ? oldScale + (scale - oldScale) * elapsed / durationMs : scale, centerX, centerY);
				if (elapsed < durationMs) {
					// Steps repeat every 10 ms, and the last one sets the target exactly.
					handler.postDelayed(this, 10);
				}
			}
		};
		handler.post(zoomAnimation);
	}

	protected void zoomTo(float scale, float centerX, float centerY) {
		// Example: going from 1.5 to 3 gives a delta of 2, applied about the centre point so that
		// point stays in place until center adjusts the translation.
		float delta = scale / getScale();
		userMatrix.postScale(delta, delta, centerX, centerY);
		// The steps multiply the matrix, which may miss the scale by a hair: it takes the scale exactly.
		userMatrix.getValues(values);
		values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = scale;
		userMatrix.setValues(values);
		center();
		onScaleChanged(getScale());
	}

	protected void panBy(float dx, float dy) {
		userMatrix.postTranslate(dx, dy);
		center();
	}

	/** Centres an image smaller than the view and keeps a larger one over the whole view. */
	private void center() {
		if (model == null) {
			return;
		}
		RectF rect = new RectF(0, 0, model.getBitmap().getWidth(), model.getBitmap().getHeight());
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(userMatrix);
		displayMatrix.mapRect(rect);
		// The bitmap's bounds, mapped through both matrices, show where it sits on screen. The
		// shift is posted to the user matrix, so the display matrix is rebuilt after it.
		userMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(userMatrix);
		setImageMatrix(displayMatrix);
	}

	/**
	 * Works per axis. An image that fits is moved to the middle, so 0..200 in 400 shifts by 100.
	 * For a larger image, a gap at the start (left 50) shifts by -50, a gap at the end (right 350
	 * of 400) shifts by 50, and otherwise the shift is 0.
	 */
	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		return start > 0 ? -start : end < size ? size - end : 0;
	}
}
