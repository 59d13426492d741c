/*
 * Reads a stream's metadata with MetadataReader on a background thread. Unless the task was
 * cancelled, it passes the record's primary and secondary text to the listener on the main thread.
 */
package com.mivorio.dev86290.app252127;

import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads the title and url that a stream announces and hands them to a listener; both are empty
 * when the stream cannot be read.
 */
final class StreamTitleTask extends AsyncTask<String, Void, MetadataRecord> {

	private StreamTitleListener callback;

	StreamTitleTask(StreamTitleListener argCallback) {
		callback = argCallback;
	}

	@Override
	protected void onCancelled() {
		// Dropping the callback on cancel means a late result never reaches it, and the task stops
		// holding the listener.
		callback = null;
	}

	@Override
	protected void onPostExecute(MetadataRecord res) {
		if (!isCancelled() && callback != null) {
			callback.onStreamTitle(res != null ? res.primaryText : "", res != null ? res.secondaryText : "");
		}
	}

	@Override
	protected MetadataRecord doInBackground(String... urls) {
		try {
			// Only the first url is read. Errors are printed and become a null result, which
			// onPostExecute reports as two empty strings.
			return new MetadataReader().readStream(urls[0]);
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
