/*
 * Stores the bound audio service on the podcast activity and reconciles playlists between them
 * before refreshing the list view and options menu. A non-empty service playlist that does not
 * match the activity's is left alone, and the activity keeps its own. Playlists are not touched
 * when the activity has none.
 */
package com.mivorio.dev86290.app252127;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles connections of the {@link com.mivorio.dev86290.app252127.AudioService} when bound to the audio service.
 */
final class AudioServiceConnection implements ServiceConnection {
    final Podcast4514 podcast;

    AudioServiceConnection(Podcast4514 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        LocalBinder binder = (LocalBinder) service;
        podcast.audioService = (AudioService) binder.getService();
        podcast.serviceBound = true;

        if (podcast.playlist != null && podcast.audioService != null) {

            // If the audio service already has a playlist, continue with it when it matches ours
            Playlist p = podcast.audioService.getPlaylist();
            if (p != null && p.size() != 0) {
                if (podcast.playlist.matches(p)) {
                    // From here on the activity and the service share one playlist object, and the
                    // adapter is pointed at that same object.
                    podcast.playlist = p;
                    podcast.audioService.prepareSession();
                    podcast.audioService.setSingleMode(Podcast4514.isSingleMode());

                    PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                    if (adapter != null) adapter.setPlaylist(p);
                }
            } else {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.prepareSession();
                podcast.audioService.setSingleMode(Podcast4514.isSingleMode());
            }

            podcast.configListView();
        }

        // Runs even when there is no playlist, so the menu reflects the new binding.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // Only the flag is cleared; audioService keeps its reference here.
        podcast.serviceBound = false;

    }
}
