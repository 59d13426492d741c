package com.mivorio.dev86290.app252127;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Updates the view related to cache status when the cache service is bound.
 */
final class EpisodeCacheConnection implements ServiceConnection {
	final Podcast4514_Episode episode;

	EpisodeCacheConnection(Podcast4514_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onServiceConnected(ComponentName cn, IBinder service) {
        LocalBinder b = (LocalBinder) service;
        episode.audioCache = (AudioCacheService) b.getService();
        // Set even if getService returns null.
        episode.cacheBound = true;
        if (episode.audioCache != null) {
            // Same cache file name as the list screen, so both read the same store.
            episode.audioCache.setCacheFile("Podcast4514_cache.dat");
        	if (episode.playlist != null) {
        		// A null item skips the status and progress updates, but the menu is still
        		// refreshed.
        		AudioItem item = episode.playlist.getItem(episode.trackIndex);
        		if (item != null) {
                    episode.updateCacheStatus(item.getUri());
                    
                    if (episode.audioService != null) {
                        // Unless this track is the one in the audio service, the progress comes from the cache
                        if (!(episode.playlist.matches(episode.audioService.getPlaylist()) && 
                        		episode.audioService.getCurrentIndex() == episode.trackIndex)) {
                        	episode.updateProgressFromCache(item.getUri());
                        }
                    } else {
                    	// Updates the time from the cache, because the audio service is not yet ready
                    	
                    	episode.updateProgressFromCache(item.getUri());
                    }
        		}
                
                episode.updateDownloadMenu();
        	}
        }
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
        episode.cacheBound = false;
        episode.audioCache = null;
	}
}
