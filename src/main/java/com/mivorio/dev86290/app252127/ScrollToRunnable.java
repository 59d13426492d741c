/*
 * Scrolls the given view to the vertical offset stored in trackInfoScrollY, read when the runnable
 * runs rather than when it is built.
 */
package com.mivorio.dev86290.app252127;

import android.widget.ScrollView;

/**
 * Restores the scroll position for the info dialog.
 */
final class ScrollToRunnable implements Runnable {
	final Podcast4514 podcast;
	final ScrollView scrollView;

	ScrollToRunnable(Podcast4514 podcast, ScrollView view) {
		this.podcast = podcast;
		this.scrollView = view;
	}

	@Override
	public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}
