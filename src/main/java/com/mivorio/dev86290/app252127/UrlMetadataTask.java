/*
 * Reads tags from a remote audio url with MediaMetadataRetriever on a background thread, builds a
 * MediaMetadata with MediaMetadataBuilder and delivers it to the listener on the main thread
 * unless the task was cancelled. A failure yields MediaMetadata.empty() instead of null, so the
 * listener hears about failed reads too.
 */
package com.mivorio.dev86290.app252127;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Extracts metadata from an audio url, as MetadataExtractTask does from a file, and notifies a
 * listener when done.
 */
public final class UrlMetadataTask extends AsyncTask<String, Void, MediaMetadata> implements MetadataTask {

	private MetadataListener callback;

	public UrlMetadataTask(MetadataListener argCallback) {
		callback = argCallback;
	}

	@Override
	protected void onCancelled() {
		callback = null;
	}

	@Override
	protected void onPostExecute(MediaMetadata res) {
		if (!isCancelled() && callback != null) {
			callback.onMetadataExtracted(res);
		}
	}

	@Override
	protected MediaMetadata doInBackground(String... urls) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The overload with a header map is the one for network sources; an empty map sends no
			// extra headers. Only the first url is used.
			retriever.setDataSource(urls[0], new HashMap<String, String>());
			// Read first so that, when the track has no artist tag, the album artist takes its
			// place.
			String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			return new MediaMetadataBuilder()
					.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.setArtist(artist != null ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
					.build();
		} catch (RuntimeException ex) {
			// setDataSource throws IllegalArgumentException for a source it cannot open. The
			// exception is printed and control falls through to the empty result.
			ex.printStackTrace();
		} finally {
			try {
				// Runs on both paths to free the retriever's native resources; release declares
				// IOException, hence the inner catch.
				retriever.release();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return MediaMetadata.empty();
	}
}
