/*
 * Reads audio tags from the first file descriptor on a background thread and hands the result to
 * the listener on the main thread. Cancelling drops the listener, so a result that arrives late is
 * discarded. A null descriptor or a runtime failure while reading yields MediaMetadata.empty()
 * instead of null.
 */
package com.mivorio.dev86290.app252127;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Extracts metadata from an audio file descriptor and notifies a listener when done.
 */
public final class MetadataExtractTask extends AsyncTask<AssetFileDescriptor, Void, MediaMetadata> implements MetadataTask {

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
    private MetadataListener callback;

    public MetadataExtractTask(MetadataListener argCallback) {
        callback = argCallback;
    }

    @Override
    protected MediaMetadata doInBackground(AssetFileDescriptor... data) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if (data[0] != null) {
            try {
				AssetFileDescriptor file = data[0];
				retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				return new MediaMetadataBuilder()
								.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
								.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
										retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
								.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
								.setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
								.setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
								.setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
								.build();
            } catch (IllegalArgumentException ex) {
                // Argument and other runtime errors are only logged, and the method falls through
                // to the empty result.
                ex.printStackTrace();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            } finally {
                // Runs after the successful return as well as after a caught error.
                try { retriever.release(); } catch (java.io.IOException ex) { ex.printStackTrace(); }
            }
        }
        return MediaMetadata.empty();
    }

}
