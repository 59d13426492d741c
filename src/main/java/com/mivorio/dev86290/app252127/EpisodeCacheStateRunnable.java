/*
 * Picks the status label for the episode screen. Playing or paused is taken from the audio service
 * without checking which track it holds. The cache's stored state for the current URI is used when
 * the service is idle or absent, and the download menu is refreshed in every case.
 */
package com.mivorio.dev86290.app252127;

/**
 * Updates the cache status shown for the episode from the audio service or the cache.
 */
final class EpisodeCacheStateRunnable implements Runnable {

    /**
     * The episode is reached through the receiver's episode field, not held directly.
     */
    final Podcast4514_Episode$AudioCacheServiceReceiver receiver;

    EpisodeCacheStateRunnable(Podcast4514_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver; 
    }

    @Override
    public final void run() {
        
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.setStatusText(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.setStatusText(CacheStatus.PAUSED);
            } else if (receiver.episode.audioCache != null) {
                CacheStatus status = receiver.episode.audioCache.getState(receiver.episode.getCurrentUri());
                receiver.episode.setStatusText(status);
            }
        } else if (receiver.episode.audioCache != null) {
            CacheStatus status = receiver.episode.audioCache.getState(receiver.episode.getCurrentUri());
            receiver.episode.setStatusText(status);
            
        }
        
        receiver.episode.updateDownloadMenu();
    }
}
