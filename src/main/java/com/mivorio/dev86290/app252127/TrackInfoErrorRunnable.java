/*
 * Error path of the track info lookup. It dismisses the working dialog and drops the task and
 * streams, then shows the dialog with only the item's title and description.
 */
package com.mivorio.dev86290.app252127;

/**
 * Shows the track info dialog with the available track title and description
 * when the track info could not be loaded.
 */
final class TrackInfoErrorRunnable implements Runnable {
    final Podcast4514 podcast;
    final AudioItem item;

    TrackInfoErrorRunnable(Podcast4514 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(Podcast4514.TASK_WORKING_DIALOG);
        podcast.clearTrackInfoAsyncTask();

        podcast.clearTrackInfoStreams();

        podcast.trackInfoTitle = item.getTitle();
        // Artist, album, year and stream text are blanked so that values from an earlier lookup do
        // not show.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        podcast.updateTrackInfoStrings();

        podcast.showingTrackInfo = true;
        podcast.showDialog(Podcast4514.DIALOG_TRACK_INFO);

        Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
