/*
 * Pause button handler that passes each click to the episode's pausePlayback.
 */
package com.mivorio.dev86290.app252127;

import android.view.View;

/**
 * Pauses playback when clicked.
 */
final class EpisodeClickListener implements View.OnClickListener {
    final Podcast4514_Episode episode;

    private EpisodeClickListener(Podcast4514_Episode episode) {
        this.episode = episode;
    }

    /**
     * Ignores the byte argument and delegates to the private constructor.
     */
    EpisodeClickListener(Podcast4514_Episode episode, byte unused) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        episode.pausePlayback();
    }
}
