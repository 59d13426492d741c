package com.mivorio.dev86290.app252127;

/**
 * Updates the seek bar and the time display from the audio service, reposting
 * itself every second while audio is playing.
 */
final class ProgressUpdater implements Runnable {
	
	final Podcast4514 podcast;

	ProgressUpdater(Podcast4514 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
            	int t = podcast.audioService.getCurrentPosition();
            	// -1 means no position. The bar still receives -1, but the time shows 0:00.
            	if (t != -1) {
                    podcast.seekBar.setProgress(t);
                    podcast.setCurrentTime(TimeFormat.formatMillis(t));
            	} else {
                    podcast.seekBar.setProgress(t);
                    podcast.setCurrentTime("0:00");
            	}
                
                // Reposts only while playing, so the loop ends by itself on pause or stop.
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
                }
            }
        }
	}
}
