/*
 * Play button handler that starts playback in the episode's play mode and then records an
 * analytics event.
 */
package com.mivorio.dev86290.app252127;

import android.view.View;

/**
 * Plays the audio when clicked.
 */
final class EpisodePlayClickListener implements View.OnClickListener {
    final Podcast4514_Episode episode;

    private EpisodePlayClickListener(Podcast4514_Episode episode) {
        this.episode = episode;
    }

    EpisodePlayClickListener(Podcast4514_Episode episode, byte unused) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        // playMode is read at click time, so a change made after construction takes effect.
        episode.startPlayback(
        		episode.playMode);
        
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast4514");
    }
}
