/*
 * Applies the playlist-manager service's results to the activity. A loaded or expanded playlist
 * parcel replaces the activity's playlist, gets repeat off and the current playback order, is
 * synchronized with the player service through syncPlaylist, and redraws the list; a loaded one is
 * also saved back. A not-loaded result makes the activity expand the playlist from its resources,
 * and that result returns here as the expanded broadcast. An expanding error hides the refresh
 * spinner, as the expanded result does.
 */
package com.mivorio.dev86290.app252127;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4514$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast4514 activity;

    public Podcast4514$PlaylistManagerReceiver(Podcast4514 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (Podcast4514.BROADCAST_PLAYLIST_LOADED.equals(action)) {
            boolean restartNeeded = false;

            // restartNeeded is decided before the playlist is replaced: it is true when the bound
            // service has no playlist or holds one matching the current activity playlist, so only
            // an idle service or one already on this podcast is re-pointed below.
            if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null
                || this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
                restartNeeded = true;
            }

            RepeatMode mode = RepeatMode.OFF;
            // Order is read before the swap, so the order of the old playlist, or else of the
            // service, or else SEQUENTIAL, carries over to the new playlist.
            PlaybackOrder order = this.activity.getPlaybackOrder();
            Playlist temp = (Playlist) intent.getParcelableExtra("com.mivorio.dev86290.app252127.PlaylistManager.extra.PLAYLIST");

            if (temp != null) {
                this.activity.playlist = temp;
                this.activity.playlist.setRepeatMode(mode);
                this.activity.playlist.setPlaybackOrder(order);

                Playlist target = this.activity.playlist;
                syncPlaylist(target);
                this.activity.refreshListView(this.activity.getListView());
                // The synchronized playlist goes back to the manager to be written to the playlist
                // file.
                this.activity.savePlaylist();

                if (restartNeeded) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.prepareSession();
                }

                this.activity.invalidateOptionsMenu();

            }
        } else if (Podcast4514.BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
            // expandPlaylist starts the EXPAND action and shows the spinner; its result arrives as
            // the expanded broadcast below.
            this.activity.expandPlaylist();
        } else if (Podcast4514.BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
            boolean restartNeeded = false;

            if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null
                || this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
                restartNeeded = true;
            }

            RepeatMode mode = RepeatMode.OFF;
            PlaybackOrder order = this.activity.getPlaybackOrder();
            Playlist temp = (Playlist) intent.getParcelableExtra("com.mivorio.dev86290.app252127.PlaylistManager.extra.PLAYLIST");

            if (temp != null) {
                this.activity.playlist = temp;
                this.activity.playlist.setRepeatMode(mode);
                this.activity.playlist.setPlaybackOrder(order);

                Playlist target = this.activity.playlist;
                syncPlaylist(target);
                // No save here, because expandPlaylist asks the manager to save after expanding.
                this.activity.refreshListView(this.activity.getListView());
           
                if (restartNeeded) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.prepareSession();
                }

                this.activity.invalidateOptionsMenu();
            }

            // The spinner is hidden even when the parcel was null, ending the refresh that
            // expandPlaylist started.
            this.activity.hideRefreshProgress();
        } else if (Podcast4514.BROADCAST_PLAYLIST_SAVED.equals(action)) {
        } else if (Podcast4514.BROADCAST_PLAYLIST_MANAGER_ERROR.equals(action)) {
            String stateName = intent.getStringExtra("com.mivorio.dev86290.app252127.PlaylistManager.extra.STATUS");

            if (stateName != null) {
                // valueOf throws IllegalArgumentException for a status name that is not a
                // CacheState constant.
                CacheState state = CacheState.valueOf(stateName);

                switch (state) {
                case ERROR_EXPANDING:
                    this.activity.hideRefreshProgress();
                    break;
                }
            }
        }
    }

    /**
     * Copies the service's position into target, then hands target to the service and prepares a
     * session. If the service is bound but has no playlist, target is handed over directly. If
     * target is null or no service is bound, nothing happens.
     */
    private void syncPlaylist(Playlist target) {
        if (this.activity.audioService != null) {
            if (target != null) {
                Playlist servicePlaylist = this.activity.audioService.getPlaylist();
                if (servicePlaylist != null) {
                    Playlist.reset();

                    // The index is synchronized only when the service's playlist does not contain
                    // the activity's playlist. In that case, a service playlist that also does not
                    // match target ends the method without handing target over.
                    if (!servicePlaylist.contains(this.activity.playlist)) {
                        if (!servicePlaylist.matches(target)) {
                            return;
                        }

                        int index = servicePlaylist.getCurrentIndex();
                        AudioItem item = null;

                        if (index != -1) {
                            item = servicePlaylist.getItem(index);
                        }

                        // The service's own index is kept only when its item is the one the
                        // service is playing. Otherwise target is searched for that current item,
                        // first by equality and then by URL. For example, if the service index is
                        // -1 and its current item is at position 6 of target, target's index
                        // becomes 6. An index not valid in target leaves target's index unchanged.
                        if (index == -1 || !AudioItem.isSameItem(item, this.activity.audioService.getCurrentItem())) {
                            item = this.activity.audioService.getCurrentItem();
                            index = -1;

                            if (item != null) {
                                index = target.indexOf(item);

                                if (index == -1) {
                                    index = target.indexOfUrl(item.getUrl());
                                }
                            }
                        }

                        if (target.isValidIndex(index)) {
                            target.setCurrentIndex(index);
                        }
                    }

                    // Repeat mode follows the service whenever it has a playlist, replacing the
                    // OFF that the caller set.
                    target.setRepeatMode(this.activity.audioService.getRepeatMode());
                }

                // This is also reached when the service has no playlist, so an idle bound service
                // adopts target.
                this.activity.audioService.setPlaylist(target);
                this.activity.audioService.prepareSession();
            }
        }
    }
    
}
