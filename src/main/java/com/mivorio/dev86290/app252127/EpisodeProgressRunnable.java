/*
 * Progress timer for the episode screen. While the service is playing or paused, it moves the seek
 * bar and time label for this episode's track, and it reschedules itself one second later only
 * during playback.
 */
package com.mivorio.dev86290.app252127;

/**
 * Updates the visual display of the position in the episode when the progress timer fires.
 */
final class EpisodeProgressRunnable implements Runnable {
	final Podcast4514_Episode episode;
	
	EpisodeProgressRunnable(Podcast4514_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
        
        if (episode.seekBar != null && 
        		episode.audioService != null && 
        		(episode.audioService.isPlaying() || episode.audioService.isPaused() )) {
        	
        	boolean playing = episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist());
        	// Needs both a playlist match and the service index equal to trackIndex; otherwise the
        	// display is left as it is, but the timer still reposts.
        	boolean currentTrack = playing && episode.audioService.getCurrentIndex() == episode.trackIndex;
        	
        	if (currentTrack) {
	        	int t = episode.audioService.getCurrentPosition();
	        	// A position of zero or less resets the bar to 0 and shows 0:00.
	        	if (t > 0) {
		            episode.seekBar.setProgress(t);
		            episode.setCurrentTime(TimeFormat.formatMillis(t));
	
	        	} else {
		            episode.seekBar.setProgress(0);
		            episode.setCurrentTime("0:00");
	        	}
        	}
            
            // Pausing ends the loop, because no further post is made.
            if (episode.audioService.isPlaying()) {
                episode.seekBar.postDelayed(episode.progressRunnable, 1000);
            }
        }
	}
}
