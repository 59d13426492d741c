/*
 * Reacts to audio-cache broadcasts for the Podcast4514 activity it is built with, reading and
 * changing that activity's package-visible fields directly. A status change only redraws the list.
 * A finished or already-cached download whose source URL is in the current playlist starts that
 * track when the broadcast carries the autoplay flag. Deleting a playlist item shows a toast, and
 * loading the activity's own cache file starts a CacheRefreshTask and redraws the list. The
 * activity registers this receiver in onStart and unregisters it in onStop, so it acts only while
 * the activity is started.
 */
package com.mivorio.dev86290.app252127;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4514$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The owning activity, kept for the receiver's whole life; every branch works through its
     * adapter, playlist, services and start calls.
     */
    final Podcast4514 activity;

    public Podcast4514$AudioCacheServiceReceiver(Podcast4514 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev86290.app252127.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // The cast assumes the list adapter is a BaseAdapter; notifyDataSetChanged makes every
            // visible row rebuild from current data, so per-row cache state is drawn again.
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev86290.app252127.AudioCache.broadcast.DOWNLOADED".equals(action)
            || "com.mivorio.dev86290.app252127.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252127.extra.FROM_URI");
            // A missing or empty source URL cannot be matched to a playlist item, so the broadcast
            // is dropped.
            if (fromUri != null && fromUri.length() > 0) {
                int index = -1;

                if (this.activity.playlist != null) {
                    // indexOfUrl returns -1 when no item has this URL, and index stays -1 while no
                    // playlist is loaded; either way nothing plays.
                    index = this.activity.playlist.indexOfUrl(fromUri);
                }

                if (index != -1) {
                    boolean play = intent.getBooleanExtra("com.mivorio.dev86290.app252127.extra.AUTOPLAY", false);
                    if (play) {
                        // When the player service is bound, it gets the activity's playlist and is
                        // told to play as soon as it is ready, so the PLAY intent below acts on
                        // this playlist.
                        if (this.activity.audioService != null) {
                            this.activity.audioService.setPlaylist(this.activity.playlist);
                            this.activity.audioService.prepareSession();
                            this.activity.audioService.setPlayOnReady(true);
                        }

                        Intent playIntent = new Intent("com.mivorio.dev86290.app252127.audio.action.PLAY");

                        playIntent.putExtra("com.mivorio.dev86290.app252127.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.mivorio.dev86290.app252127.extra.PLAYER_TYPE", 2);
                        // The PLAY intent is sent even when the service is not bound yet;
                        // startAudioService then binds it, and does nothing if a bind is already
                        // done or requested.
                        this.activity.startService(playIntent);
                        this.activity.startAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev86290.app252127.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252127.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (this.activity.playlist != null) {
                    int index = this.activity.playlist.indexOfUrl(fromUri);
                    if (index != -1) {
                        Toast.makeText(
                            this.activity,
                            context.getString(R.string.downloaded_file_deleted),
                            Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if ("com.mivorio.dev86290.app252127.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app252127.extra.FILENAME");

            // Only the activity's own cache file triggers a refresh; loads of other files change
            // nothing here.
            if (filename != null && filename.equals("Podcast4514_cache.dat")) {
                // A new task replaces the stored reference; cancelCacheRefreshTask and onStop
                // cancel whichever task is stored here.
                this.activity.cacheLoadTask = new CacheRefreshTask(this.activity);

                if (this.activity.cacheLoadTask != null) {
                    this.activity.cacheLoadTask.execute();
                }

                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev86290.app252127.AudioCache.broadcast.CANCELLED".equals(action)) {
        } else if ("com.mivorio.dev86290.app252127.AudioCache.broadcast.ERROR".equals(action)) {
        }
    }
}
