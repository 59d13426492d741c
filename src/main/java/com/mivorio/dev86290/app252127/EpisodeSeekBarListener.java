/*
 * Applies user drags on the episode seek bar when the audio service is bound. It seeks the service
 * only when the service is on this episode's track, but it always updates the time label and
 * stores the position in the cache under the current URI.
 */
package com.mivorio.dev86290.app252127;

import android.widget.SeekBar;

/**
 * Updates progress in the audio when the seek bar is dragged or jumped to a position.
 */
final class EpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final Podcast4514_Episode episode;

	EpisodeSeekBarListener(Podcast4514_Episode episode) {
		this.episode = episode;		
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    // Progress set by code, such as the progress timer's setProgress calls, arrives with
	    // fromUser false and is ignored.
	    if (fromUser) {
	        if (episode.audioService != null) {
	
	        	boolean playing = episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist());
	        	boolean currentTrack = playing && episode.audioService.getCurrentIndex() == episode.trackIndex;
	        	
	        	if (currentTrack) {
	                episode.audioService.seekTo(progress);
	        	}

	            episode.setCurrentTime(TimeFormat.formatMillis(progress));
	            
	            if (episode.audioCache != null) {
	            	// Saving the position even when it is not the current track keeps a seek on
	            	// another episode for later.
	            	episode.audioCache.putInt(episode.getCurrentUri(), progress);
	            }
	        }
	    }
	}

	@Override
	public final void onStartTrackingTouch(SeekBar arg0) { }

	@Override
	public final void onStopTrackingTouch(SeekBar arg0) { }
}
