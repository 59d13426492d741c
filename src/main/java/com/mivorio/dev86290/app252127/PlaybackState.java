/*
 * Kept in a Playlist and sent by name in its parcel.
 */
package com.mivorio.dev86290.app252127;

/**
 * State of the audio player.
 */
public enum PlaybackState {
	Preparing, Playing, Paused, Stopped
}
