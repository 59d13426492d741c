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

    @Override
    public final void onClick(View view) {
        // The mode comes from the episode's stored playMode field.
        episode.playPlaylist(
        		episode.playMode);
        
        // Sent after the play call returns, whatever its result.
        Analytics.sendEvent("Podcast Episode", "Play", "Podcast4514");
    }
}
