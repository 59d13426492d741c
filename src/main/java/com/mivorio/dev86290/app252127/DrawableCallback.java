/*
 * Receives a drawable once LoadWorker's posted delivery runs.
 */
package com.mivorio.dev86290.app252127;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {

	void onDrawableReady(Drawable result);

}
