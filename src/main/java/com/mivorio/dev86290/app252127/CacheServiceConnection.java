/*
 * Stores the bound cache service on the podcast activity, points it at its cache file and hands it
 * to the playlist adapter. On disconnect, the refresh task is cancelled and the adapter's cache is
 * cleared.
 */
package com.mivorio.dev86290.app252127;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles connections of the {@link com.mivorio.dev86290.app252127.AudioCacheService} when bound to the audio cache service.
 */
final class CacheServiceConnection implements ServiceConnection {
    final Podcast4514 podcast;

    CacheServiceConnection(Podcast4514 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        LocalBinder binder = (LocalBinder) service;
        podcast.audioCacheService = (AudioCacheService) binder.getService();
        podcast.audioCacheBound = true;

        // Tell the cache which file to load storage from.
        podcast.audioCacheService.setCacheFile("Podcast4514_cache.dat");

        // Single mode is forced on only when the audio service holds a playlist that matches the
        // activity's.
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.matches(podcast.audioService.getPlaylist())) {
            podcast.audioService.setSingleMode(true);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCache(podcast.audioCacheService);
        }

        podcast.configListView();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        podcast.audioCacheBound = false;
        // Cancels the refresh task as soon as the binding drops, before the adapter loses its
        // cache.
        podcast.cancelCacheRefreshTask();
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) adapter.setCache(null);
    }
}
