/*
 * Specialises AudioService for soundboard clips by supplying its intent action strings and state
 * codes, and leaves the base class's title, progress, buffering and release callbacks empty.
 * onStartCommand dispatches each intent by its action to the inherited play, pause, skip, stop,
 * rewind or URL handler. A play request while already playing seeks back to the start before the
 * base play runs. Audio focus is requested as a transient gain during which other audio may duck.
 */
package com.mivorio.dev86290.app252127;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

	@Override
	protected final void onTitleChanged(String title) {
	}

	@Override
	protected final void onProgressChanged(String progress, long duration) {
	}
		
	@Override
	protected final void onReleased() {
	}

	@Override
	final int getPlayingState() {
		return 1;
	}

	@Override
	final int getPausedState() {
		return 2;
	}

	@Override
	public final String getPlayAction() {
		return "com.mivorio.dev86290.app252127.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {
		return "com.mivorio.dev86290.app252127.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
		return "com.mivorio.dev86290.app252127.soundboard.action.STOP";
	}

	@Override
	public final String getSkipAction() {
		return "com.mivorio.dev86290.app252127.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction() {
		return "com.mivorio.dev86290.app252127.soundboard.action.REWIND";
	}

	@Override
	protected final void onBuffering() {
	}

	@Override
	protected final void onStalled() {
	}

	@Override
	final void play(Intent intent) {
		// When a clip is already playing, it seeks to 0 so that another play restarts it; players
		// that cannot seek skip straight to super.play.
		if (playerState == PlaybackState.Playing) { 
			if (player != null && player.supports(PlayerCommand.SEEK_TO))
				player.seekTo(0);
		}
		
		super.play(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {

    	// Runs once the player is ready: it marks the state as playing, adds "(playing)" to the
    	// title shown in the notification, then signals readiness.
    	setPlayerState(PlaybackState.Playing);
    	
    	updateNotification(getTitle() + " (playing)");
    	notifyReady();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		
		if (action.equals(getPlayAction())) {
			play(intent);
		} else if (action.equals(getPauseAction())) {
			pause();
		} else if (action.equals(getSkipAction())) {
			skip();
		} else if (action.equals(getStopAction())) {
			stop();
		} else if (action.equals(getRewindAction())) {
			rewind();
		} else if (action.equals("com.mivorio.dev86290.app252127.soundboard.action.URL")) {
			handleUrl(intent);
		}        
		
		// With START_NOT_STICKY, the system does not recreate the service after killing it unless
		// new start intents are pending.
		return Service.START_NOT_STICKY;
	}

	@Override
	protected final void onResumed() {
	}

	@Override
	final void requestFocus() {
		// Asks only when not already focused, and marks the state as focused only if the request
		// is granted.
		if (focusState != FocusState.Focused && focusManager != null) {
        	if (focusManager.requestFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK))
        		focusState = FocusState.Focused;
		}
	}	
}
