/*
 * Fills the podcast's track info fields from extracted metadata and opens the track info dialog,
 * after dismissing the working dialog and dropping the finished task.
 */
package com.mivorio.dev86290.app252127;

/**
 * Shows the track info dialog once metadata has been loaded. If no metadata
 * could be loaded, the dialog shows the available track title and description.
 */
final class MetadataLoadListener implements MetadataListener {
    final Podcast4514 podcast;
    final AudioItem item;

    MetadataLoadListener(Podcast4514 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataExtracted(MediaMetadata info) {

        podcast.removeDialog(Podcast4514.TASK_WORKING_DIALOG);
        podcast.clearTrackInfoAsyncTask();

        podcast.trackInfoTitle = item.getTitle();

        // A null result leaves artist, album and year blank, while title and description still
        // come from the item.
        if (info != null) {
            podcast.trackInfoArtist = info.getArtist();
            podcast.trackInfoAlbum = info.getAlbum();
            podcast.trackInfoYear = info.getYear();

        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }

        // The stream statistics text is blank on this path.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        // Runs after all six fields are set, so it sees the complete set.
        podcast.updateTrackInfoStrings();

        podcast.showingTrackInfo = true;
        podcast.clearTrackInfoStreams();
        podcast.showDialog(Podcast4514.DIALOG_TRACK_INFO);

        Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
