/*
 * Mirrors playback events from the audio service into a Podcast4514_Episode screen. A state change
 * is applied only when it comes from player type 2, the episode's playlist is at the displayed
 * track index and the broadcast item is that same item; any other state change resets the seek
 * bar, shows the play button and stops the blink timer. Position changes for the shown track move
 * the seek bar and are saved to the cache as the resume point, and a track change from the service
 * switches the screen to that track.
 */
package com.mivorio.dev86290.app252127;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;

public class Podcast4514_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast4514_Episode episode;

	public Podcast4514_Episode$AudioServiceReceiver(final Podcast4514_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app252127.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev86290.app252127.extra.STATE");
			// 0 is the default when the extra is missing, so such broadcasts fail the type 2 check
			// and take the reset path.
			int type = intent.getIntExtra("com.mivorio.dev86290.app252127.extra.PLAYER_TYPE", 0);
			AudioItem item = intent.getParcelableExtra("com.mivorio.dev86290.app252127.extra.CURRENT_ITEM");
			if (type == 2 && episode.playlist != null && item != null && episode.playlist.getCurrentIndex() == episode.trackIndex
					&& item.isSameAs(episode.playlist.getCurrentItem())) {
				// The state must be a PlaybackState constant name. valueOf throws on any other name
				// and on null.
				PlaybackState playerState = PlaybackState.valueOf(state);
				episode.setPlayButtonsVisible(playerState == PlaybackState.Playing);
				if (playerState == PlaybackState.Playing) {
					episode.updateSeekBar();
					episode.stopProgressTimer();
					// resolveStatus prefers a state stored in the cache over PLAYING, so a cached
					// track keeps its stored label; PLAYING shows only when the cache holds NONE
					// or is unbound.
					episode.setStatusText(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.PLAYING));
				} else if (playerState == PlaybackState.Paused) {
					// The timer runs only while paused; Playing, Stopped and Preparing all stop
					// it, and stopProgressTimer makes the current time visible again.
					episode.startProgressTimer();
					episode.setStatusText(CacheStatus.PAUSED);
				} else if (playerState == PlaybackState.Stopped) {
					episode.resetProgress();
					episode.stopProgressTimer();
					episode.setStatusText(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.STOPPED));
				} else if (playerState == PlaybackState.Preparing) {
					episode.stopProgressTimer();
					if (episode.playlist != null) {
						// Buffering is shown only for a remote item the cache does not hold, or
						// when the cache is unbound; otherwise the status line keeps its previous
						// text.
						AudioItem currentItem = episode.playlist.getItem(episode.trackIndex);
						if (currentItem != null && currentItem.isRemote()) {
							if (episode.audioCache == null || !episode.audioCache.containsKey(currentItem.getUri())) {
								episode.setStatusMessage(episode.getString(R.string.buffering));
							}
						}
					}
				}
				// The state is parsed again with the same result, so the goto-track menu item is
				// refreshed only on Playing.
				if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
					episode.updateMenuItems();
				}
			} else {
				episode.resetProgress();
				episode.setPlayButtonsVisible(false);
				episode.stopProgressTimer();
			}
		} else if ("com.mivorio.dev86290.app252127.broadcast.POSITION_CHANGED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev86290.app252127.extra.FILE");
			if (episode.isCurrentTrack(uri)) {
				int position = intent.getIntExtra("com.mivorio.dev86290.app252127.extra.SEEK_POSITION", 0);
				SeekBar seekBar = episode.getSeekBar();
				if (seekBar != null) {
					// getSeekBar has just filled the seekBar field, so using the field here
					// targets the same view.
					episode.seekBar.setProgress(position);
					episode.setCurrentTime(TimeFormat.formatMillis(position));
				}
				if (episode.audioCache != null) {
					// The position in milliseconds, e.g. 90000 for 1:30, is stored under the track
					// URI; updateProgressFromCache and updateSeekBar read it back as the resume
					// point.
					episode.audioCache.putInt(uri, position);
				}
			}
		} else if ("com.mivorio.dev86290.app252127.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		} else if ("com.mivorio.dev86290.app252127.broadcast.TRACK_CHANGED".equals(action)) {
			int track = intent.getIntExtra("com.mivorio.dev86290.app252127.extra.TRACK_INDEX", -1);
			// Only a different index re-renders the screen; a broadcast for the track already
			// shown is ignored.
			if (track != episode.trackIndex) {
				episode.showTrack(track);
			}
		} else if ("com.mivorio.dev86290.app252127.broadcast.ERROR".equals(action)) {
			if (episode.audioService != null) {
				// ERROR is shown only while the audio service is bound; the broadcast's track is
				// not compared with the shown one.
				episode.setStatusText(CacheStatus.ERROR);
			}
		}
	}
}
