/*
 * TrackInfoTask calls it from onPostExecute, on the main thread, unless the task was cancelled.
 */
package com.mivorio.dev86290.app252127;

/**
 * Receives the stream info that a TrackInfoTask loaded, or StreamInfo.empty() when it failed.
 */
interface TrackInfoListener {

	void onInfoLoaded(StreamInfo info);
}
