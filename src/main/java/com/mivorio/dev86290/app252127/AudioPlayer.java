/*
 * Wraps MediaPlayer so that prepared is known before the service reacts. The constructor registers
 * this object as the player's prepared listener, and onPrepared forwards to the listener given by
 * the service.
 */
package com.mivorio.dev86290.app252127;

import android.media.MediaPlayer;

/**
 * The service's MediaPlayer. It knows whether it is prepared, and so which commands it supports,
 * before it hands onPrepared on to the service.
 */
final class AudioPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener {

	boolean prepared;
	private final MediaPlayer.OnPreparedListener listener;

	AudioPlayer(MediaPlayer.OnPreparedListener argListener) {
		listener = argListener;
		setOnPreparedListener(this);
	}

	/**
	 * Seeking needs a prepared source with a length; a live stream has none.
	 */
	boolean supports(PlayerCommand command) {
		// Example: a prepared file 300000 ms long supports SEEK_TO; a source that reports no
		// duration, or one not yet prepared, does not.
		return prepared && (command != PlayerCommand.SEEK_TO || getDuration() > 0);
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Set before forwarding, so the listener already sees a prepared player.
		prepared = true;
		listener.onPrepared(mediaPlayer);
	}
}
