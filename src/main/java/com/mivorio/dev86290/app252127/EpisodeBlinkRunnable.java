package com.mivorio.dev86290.app252127;

import android.view.View;

/**
 * Blinks the current time view by toggling its visibility.
 */
final class EpisodeBlinkRunnable implements Runnable {

	final Podcast4514_Episode episode;

	EpisodeBlinkRunnable(Podcast4514_Episode episode) {
		this.episode = episode;	
	}

	@Override
	public final void run() {
        if (episode.timeCurrent != null) {
            if (episode.showTimeOnBlink) {
                episode.timeCurrent.setVisibility(View.VISIBLE);    
            } else {
                episode.timeCurrent.setVisibility(View.INVISIBLE);
            }

            // Each run flips the blink phase, and the runnable does not repost itself.
            episode.showTimeOnBlink = !episode.showTimeOnBlink;
        }
	}
}
