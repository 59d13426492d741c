/*
 * Fetches the Shoutcast 7.html status page in the background through MetadataReader and parses it
 * into a StreamInfo. Unless the task was cancelled, it hands the result to the listener on the
 * main thread. Every failure is reported as the shared empty instance rather than null.
 */
package com.mivorio.dev86290.app252127;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URL;

/**
 * Loads the status line of the Shoutcast server of a stream and notifies a listener when done.
 */
public final class TrackInfoTask extends AsyncTask<String, Void, StreamInfo> implements MetadataTask {

	private TrackInfoListener callback;

	public TrackInfoTask(TrackInfoListener argCallback) {
		callback = argCallback;
	}

	@Override
	protected void onCancelled() {
		// Cleared so that a result finishing after cancel is never delivered.
		callback = null;
	}

	@Override
	protected void onPostExecute(StreamInfo res) {
		if (!isCancelled() && callback != null) {
			callback.onInfoLoaded(res);
		}
	}

	/**
	 * The status page, 7.html, lies at the root of the stream's server. A server that cannot be
	 * read, or a line that is not a status line, gives StreamInfo.empty().
	 */
	@Override
	protected StreamInfo doInBackground(String... urls) {
		try {
			// An absolute path keeps the stream url's scheme, host and port and replaces its whole
			// path, so a stream at /live/stream is checked at /7.html on the same server. A bad
			// line throws from the StreamInfo constructor and is caught below.
			return new StreamInfo(new MetadataReader().readStatus(new URL(new URL(urls[0]), "/7.html").toString()));
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		}
		return StreamInfo.empty();
	}
}
