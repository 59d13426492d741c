package com.mivorio.dev86290.app252127;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Drawable target that sets a loaded drawable on an image view, as long as the view's tag
 * still matches the requested id.
 */
public final class ImageViewTarget implements DrawableCallback {

	/**
	 * With a soft reference, the view can be reclaimed under memory pressure; the drawable is then
	 * dropped.
	 */
	private final SoftReference viewRef;
	private final int tagId;

	public ImageViewTarget(ImageView image, int tagId) {
		viewRef = new SoftReference(image);
		this.tagId = tagId;
	}

	@Override
	public void onDrawableReady(Drawable drawable) {
		ImageView view = (ImageView) viewRef.get();
		if (view != null) {
			Object ref = view.getTag();
			// The tag acts as a request id. A view reused for another item carries a different tag
			// and ignores this late result.
			if (ref != null && ref instanceof Integer) {
				final Integer tag = ((Integer) ref);
				if (tag.intValue() == tagId) {
					// The tag is cleared so that a second delivery for the same id is not applied.
					view.setTag(null);
					view.setImageDrawable(drawable);
				}
			}
		}
	}

}
