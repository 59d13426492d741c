/*
 * Lets a listener implement only onStreamInfo: the default onInfoLoaded forwards every result,
 * including StreamInfo.empty(), to it.
 */
package com.mivorio.dev86290.app252127;

/**
 * The service's side of a TrackInfoTask: the loaded info arrives as onStreamInfo.
 */
interface StreamInfoListener extends TrackInfoListener {

	void onStreamInfo(StreamInfo info);

	@Override
	default void onInfoLoaded(StreamInfo info) {
		onStreamInfo(info);
	}
}
