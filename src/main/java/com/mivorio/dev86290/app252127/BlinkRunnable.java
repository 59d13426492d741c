package com.mivorio.dev86290.app252127;

import android.view.View;

/**
 * Blinks the current time view by toggling its visibility.
 */
final class BlinkRunnable implements Runnable {

	final Podcast4514 podcast;

	BlinkRunnable(Podcast4514 podcast) {
		this.podcast = podcast;	
	}

	@Override
	public final void run() {
        if (podcast.timeCurrentView != null) {
            if (podcast.showTimeOnBlink) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);    
            } else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // Each run flips the blink phase, and the runnable does not repost itself.
            podcast.showTimeOnBlink = !podcast.showTimeOnBlink;
        }
	}
}
