/*
 * Builds the track info dialog text from loaded stream statistics. The stream's current title goes
 * under the item title, and status, listener counts and bitrate form a block of lines. A null or
 * empty result falls back to the item title alone with a blank statistics block, and artist, album
 * and year are always blank here.
 */
package com.mivorio.dev86290.app252127;

/**
 * Shows the track info dialog once stream info has been loaded.
 */
final class TrackInfoLoadListener implements TrackInfoListener {
    final Podcast4514 podcast;
    final AudioItem item;

    TrackInfoLoadListener(Podcast4514 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(StreamInfo info) {

        // Dismisses the working dialog and drops the finished task before the info dialog opens.
        podcast.removeDialog(Podcast4514.TASK_WORKING_DIALOG);
        podcast.clearTrackInfoAsyncTask();

        if (info != null && info != StreamInfo.empty()) {

            String lineSep = System.getProperty("line.separator");

            if (info.getStreamTitle().length() > 0) {
                // For example, item title "News" with stream title "Live" gives "News", a blank
                // line, then "Live", joined with the platform line separator.
                podcast.trackInfoTitle = item.getTitle() + lineSep + lineSep + info.getStreamTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }

            // Any nonzero status counts as online; zero shows offline.
            podcast.trackInfoShoutcast = (info.getStatus() != 0 ? "Status: online" : "Status: offline")
                + lineSep
                + "Current Listeners: " + info.getCurrentListeners() + " (" + info.getUniqueListeners() + " unique)" + lineSep
                + "Peak Listeners: " + info.getPeakListeners() + lineSep
                + "Max Listeners: " + info.getMaxListeners() + lineSep
                + "Bitrate: " + info.getBitrate();

        } else {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }

        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        // The description always comes from the item, whatever the stream info holds.
        podcast.trackInfoDescription = item.getDescription();

        podcast.updateTrackInfoStrings();

        podcast.showingTrackInfo = true;
        podcast.clearTrackInfoStreams();
        podcast.showDialog(Podcast4514.DIALOG_TRACK_INFO);

        Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
    }
}
