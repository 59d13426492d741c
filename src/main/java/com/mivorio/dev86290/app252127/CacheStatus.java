/*
 * Each status carries the id of a string resource, so the text shown for a status is that
 * resource's text in the context's current locale.
 */
package com.mivorio.dev86290.app252127;

import android.content.Context;

/**
 * Status of an entry of the audio cache: its download, and its playback when it is the current
 * track.
 */
public enum CacheStatus {
    NONE(R.string.cache_status_none),
    READY(R.string.cache_status_ready),
    QUEUED(R.string.cache_status_queued),
    DOWNLOADING(R.string.cache_status_downloading),
    DOWNLOADED(R.string.cache_status_downloaded),
    CANCELLED(R.string.cache_status_cancelled),
    ERROR(R.string.cache_status_error),
    STREAMING(R.string.cache_status_streaming),
    PLAYING(R.string.cache_status_playing),
    PAUSED(R.string.cache_status_paused),
    STOPPED(R.string.cache_status_stopped);

    private final int labelId;

    CacheStatus(int labelId) {
        this.labelId = labelId;
    }

    /**
     * The label is looked up on each call rather than stored, so one enum constant serves every
     * language and configuration.
     */
    public String getLabel(Context context) {
        return context.getString(labelId);
    }
}
