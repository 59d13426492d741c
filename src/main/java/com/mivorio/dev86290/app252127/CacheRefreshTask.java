package com.mivorio.dev86290.app252127;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

/**
 * Brings the cache state in line with the playlist: drops downloaded items whose files
 * are no longer available, requeues queued downloads when connected, and mirrors the
 * audio service's playback state for the current track.
 */
final class CacheRefreshTask extends AsyncTask {

    final Podcast4514 podcast;

    public CacheRefreshTask(Podcast4514 podcast) {
        this.podcast = podcast;
    }

    /**
     * Updates the cache state in a background thread.  The UI is updated once complete.
     */
    @Override
    protected final Object doInBackground(Object[] params) {

        // Set whenever an entry is removed or its status changes. It alone decides whether the
        // list is redrawn.
        boolean dirty = false;

        if (podcast.playlist != null && podcast.audioCacheService != null) {

            // See if external storage is available, and therefore whether files on external storage can be used
            boolean externalStorageAvailable = false;

            String state = Environment.getExternalStorageState();
            // Read-only media also counts as available.
            if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                externalStorageAvailable = true;
            }

            // Connectivity is read once per run, not per item.
            boolean useConnection = ConnectivityChecker.isConnected();

            String key;
            boolean playing = false;
            boolean currentTrack = false;

            // If the service is connected, works on the service-based playback state first.
            if (podcast.audioService != null) {

                // This means the service holds this same playlist, not that audio is sounding.
                playing = podcast.playlist.matches(podcast.audioService.getPlaylist());

                AudioItem playingTrack;

                if (playing) {
                    playingTrack = podcast.audioService.getCurrentItem();
                } else {
                    // Placeholder used when the service holds a different playlist.
                    playingTrack = AudioItem.empty();
                }

                int c = podcast.playlist.size();
                for (int i = 0; i < c; i++) {

                    // Checked per item, so a cancel takes effect between items.
                    if (this.isCancelled()) {
                        break;
                    }

                    AudioItem item = podcast.playlist.getItem(i);
                    // Null playlist slots are skipped.
                    if (item == null) continue;

                    key = item.getUri();
                    currentTrack = item.isSameAs(playingTrack);

                    if (podcast.audioCacheService.containsKey(key)) {
                        CacheItem ci = podcast.audioCacheService.getItem(key);

                        // A downloaded entry is dropped when external storage is unavailable or
                        // its file no longer exists.
                        if (ci.isDownloaded()) {
                            boolean remove = false;

                            if (!externalStorageAvailable) {
                                remove = true;
                            } else if (!podcast.isDownloaded(key)) {
                                remove = true;
                            }

                            if (remove) {
                                // ci was fetched before removal, so the status checks below still
                                // read from it.
                                podcast.audioCacheService.deleteItem(key);
                                dirty = true;
                            }
                        }

                        CacheStatus cs = ci.getStatus();

                        // Requeues only when connected, and only for downloadable, non-local
                        // items. Otherwise a queued entry stays as it is.
                        if (useConnection && cs == CacheStatus.QUEUED) {
                            // Queues the download again for queued items that can be downloaded
                            if (item.isDownloadable()) {
                                if (!item.getSource().isLocal()) {
                                    podcast.audioCacheService.downloadItem(item.getUri(), false, false);
                                }
                            }
                        } else if ((cs == CacheStatus.PLAYING || cs == CacheStatus.STREAMING) && (!playing || !currentTrack)) {
                            // Items marked as playing that are not the current track are marked stopped
                            podcast.audioCacheService.putState(key, CacheStatus.STOPPED);
                            dirty = true;
                        }
                    }

                    // The current track always mirrors the state of the service
                    if (playing && currentTrack) {
                        if (podcast.audioService.isPlaying()) {
                            if (podcast.audioService.isStreaming()) {
                                podcast.audioCacheService.putState(key, CacheStatus.STREAMING);
                                dirty = true;
                            } else {
                                podcast.audioCacheService.putState(key, CacheStatus.PLAYING);
                                dirty = true;
                            }
                        } else if (podcast.audioService.isPaused()) {
                            podcast.audioCacheService.putState(key, CacheStatus.PAUSED);
                            dirty = true;
                        }
                    }
                }

            } else {

                // If no audio service is available, works on the playlist and cache items only.
                int c = podcast.playlist.size();
                // Without the service, statuses are never changed. Only entries with missing
                // downloads are removed.
                for (int i = 0; i < c; i++) {

                    if (this.isCancelled()) {
                        break;
                    }

                    AudioItem item = podcast.playlist.getItem(i);
                    if (item == null) continue;

                    key = item.getUri();

                    if (podcast.audioCacheService.containsKey(key)) {
                        CacheItem ci = podcast.audioCacheService.getItem(key);
                        boolean remove = false;

                        if (ci.isDownloaded()) {
                            if (!externalStorageAvailable) {
                                remove = true;
                            } else if (!podcast.isDownloaded(key)) {
                                remove = true;
                            }
                        }

                        if (remove) {
                            podcast.audioCacheService.deleteItem(key);
                            dirty = true;
                        }
                    }
                }
            }
        } else if (podcast.playlist != null) {
            if (podcast.audioCacheService != null) {
            }
        }

        return Boolean.valueOf(dirty);
    }

    @Override
    protected final void onCancelled() {

    }

    /**
     * Updates the UI with an updated cache state
     */
    @Override
    protected final void onPostExecute(Object result) {
        Boolean d = (Boolean) result;
        if (!this.isCancelled()) {
            // The list is redrawn only if something changed.
            if (d) {
                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }
}
