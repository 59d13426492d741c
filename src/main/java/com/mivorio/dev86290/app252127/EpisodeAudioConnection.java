package com.mivorio.dev86290.app252127;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Restores connection to the audio service when binding to the service after returning to the activity.
 */
final class EpisodeAudioConnection implements ServiceConnection {
	final Podcast4514_Episode episode;

	EpisodeAudioConnection(Podcast4514_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onServiceConnected(ComponentName cn, IBinder service) {
        LocalBinder b = (LocalBinder) service;
        episode.audioService = (AudioService) b.getService();
        
        // getService may yield null. In that case serviceBound stays unchanged.
        if (episode.audioService != null) {
	        episode.serviceBound = true;
	        episode.updateSeekBar();
	        
	        if (episode.playlist != null) {
	
	            // If the audio service already has a playlist, check for a matching playlist that we can continue with
	            Playlist p = episode.audioService.getPlaylist();
	            if (p != null && p.size() != 0) {
	                // A matching service playlist replaces ours, so both share it.
	                if (episode.playlist.matches(p)) {
	                    episode.playlist = p;
	                } else {
	                	// Only replaces the audio service playlist if it is not playing
	                	PlaybackState s = p.getPlaybackState();
	                	// Preparing, playing or paused sessions are kept. Any other state lets
	                	// ours replace the service playlist.
	                	if (s != PlaybackState.Preparing && s != PlaybackState.Playing && s != PlaybackState.Paused) {
	                		episode.audioService.setPlaylist(episode.playlist);
	                		episode.audioService.prepareSession();
	                	}
	                }
	            } else {
                    // A null or empty service playlist is given ours.
                    episode.audioService.setPlaylist(episode.playlist);
	            	episode.audioService.prepareSession();
	            }
	            
	            episode.invalidateOptionsMenu();
	            
                // After a match, this reads the service's own playlist index.
                if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.trackIndex) {
                    
                	// The progress runnable does not repost while paused, so returning to the
                	// screen needs an explicit restart to show the position.
                	if (episode.audioService.playerState == PlaybackState.Paused) {
	                	// Restore progress updater if coming back into view
	                	AudioItem item = episode.playlist.getCurrentItem();
	                	if (item != null && item.isSameAs(episode.audioService.getCurrentItem())) {
	                        // Restarts the timer 
	                        episode.startProgressTimer();
	                    }
            		}
            		
            	}      
	
	        } else {
	        	// If the playlist is null and the audio service already has a playlist, restore from that if it's 
	        	// the podcast session playing
	        	
	        	Playlist p = episode.audioService.getPlaylist();
	            // Adopted only for player type 2, and only if the playlist's activity class equals
	            // this class or its name appears in this class name.
	            if (p != null && p.size() > 0 && episode.audioService.getPlayerType() == 2) {
			        String className = episode.getClass().getName();
			        if (className.equals(p.getActivityClass()) || className.contains(p.getName())) {
	        			episode.playlist = p;
	                	// Forces the audio item to be reloaded and the UI elements populated
	                	episode.showTrack(episode.playlist.getCurrentIndex());
			        }
	            }        	
	        }
        }
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
        episode.serviceBound = false;
        // Clearing the reference makes every audioService null check treat the service as gone.
        episode.audioService = null;
	}
}
