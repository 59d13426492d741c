/*
 * Reacts to broadcasts from the audio cache service for one Podcast4514_Episode screen, reading
 * and writing that activity's package-private fields directly. Apart from the cache-file LOADED
 * branch, every branch first checks that the broadcast's URI extra (FROM_URI, or FILE for errors
 * and status changes) is non-empty and equals the episode's current track URI, so events for other
 * episodes are dropped. Finished or already-cached downloads hide the download bar, refresh the
 * menu and store a PLAYING or DOWNLOADED state, and they start playback through the audio service
 * when the AUTOPLAY extra is set. Deletions, cancellations, errors and status changes only update
 * the status line and menu.
 */
package com.mivorio.dev86290.app252127;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4514_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views, services and state this receiver updates; fields such as
	 * downloadProgress, audioCache, audioService, playlist and trackIndex are read and assigned
	 * through it.
	 */
	final Podcast4514_Episode episode;

	public Podcast4514_Episode$AudioCacheServiceReceiver(Podcast4514_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app252127.AudioCache.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev86290.app252127.extra.FILENAME");
			// Only a load of the same file name the episode saves its cache under in onStop
			// refreshes the menu; loads of any other file are ignored.
			if (fileName != null && fileName.equals("Podcast4514_cache.dat")) {
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev86290.app252127.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252127.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				// getCurrentUri returns an empty string when no item is shown, and the length
				// check above rejects empty values, so an empty URI on both sides never counts as
				// a match.
				if (fromUri.equals(episode.getCurrentUri())) {
					episode.updateDownloadMenu();
				}
			}
		} else if ("com.mivorio.dev86290.app252127.AudioCache.broadcast.DOWNLOADED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252127.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUri())) {
					// The progress bar is looked up lazily because the field may still be null; if
					// the layout has no such view, hiding is skipped and only the menu and status
					// are updated.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateDownloadMenu();
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev86290.app252127.extra.AUTOPLAY", false);
					if (autoPlay) {
						final Intent playIntent = new Intent("com.mivorio.dev86290.app252127.audio.action.PLAY");
						episode.setStatusText(CacheStatus.PLAYING);
						if (fromUri != null && episode.audioCache != null && episode.playlist != null) {
							// -1 means no position is known: with no bound audio service, or a
							// service reporting -1, only the state is written through putState;
							// any other value, including 0, is stored with the state through
							// putIntState.
							int progress = -1;
							if (episode.audioService != null) {
								progress = episode.audioService.getCurrentPosition();
							}
							if (progress != -1) {
								episode.audioCache.putIntState(fromUri, progress, CacheStatus.PLAYING);
							} else {
								episode.audioCache.putState(fromUri, CacheStatus.PLAYING);
							}
						}
						// The play intent carries the episode's track index and player type 2, the
						// same pair startPlayback sends, so the service plays this episode's track
						// and the audio receiver accepts its state broadcasts.
						playIntent.putExtra("com.mivorio.dev86290.app252127.extra.TRACK_INDEX", episode.trackIndex);
						playIntent.putExtra("com.mivorio.dev86290.app252127.extra.PLAYER_TYPE", 2);
						episode.startAudioService(playIntent);
					} else {
						episode.setStatusText(CacheStatus.DOWNLOADED);
						if (fromUri != null && episode.audioCache != null && episode.playlist != null) {
							int progress = -1;
							if (episode.audioService != null) {
								progress = episode.audioService.getCurrentPosition();
							}
							if (progress != -1) {
								episode.audioCache.putIntState(fromUri, progress, CacheStatus.DOWNLOADED);
							} else {
								episode.audioCache.putState(fromUri, CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			}
		} else if ("com.mivorio.dev86290.app252127.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			// An item already in the cache is handled exactly like a finished download, including
			// the autoplay path and the stored PLAYING or DOWNLOADED state.
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252127.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUri())) {
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateDownloadMenu();
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev86290.app252127.extra.AUTOPLAY", false);
					if (autoPlay) {
						final Intent playIntent = new Intent("com.mivorio.dev86290.app252127.audio.action.PLAY");
						episode.setStatusText(CacheStatus.PLAYING);
						if (fromUri != null && episode.audioCache != null && episode.playlist != null) {
							int progress = -1;
							if (episode.audioService != null) {
								progress = episode.audioService.getCurrentPosition();
							}
							if (progress != -1) {
								episode.audioCache.putIntState(fromUri, progress, CacheStatus.PLAYING);
							} else {
								episode.audioCache.putState(fromUri, CacheStatus.PLAYING);
							}
						}
						playIntent.putExtra("com.mivorio.dev86290.app252127.extra.TRACK_INDEX", episode.trackIndex);
						playIntent.putExtra("com.mivorio.dev86290.app252127.extra.PLAYER_TYPE", 2);
						episode.startAudioService(playIntent);
					} else {
						episode.setStatusText(CacheStatus.DOWNLOADED);
						if (fromUri != null && episode.audioCache != null && episode.playlist != null) {
							int progress = -1;
							if (episode.audioService != null) {
								progress = episode.audioService.getCurrentPosition();
							}
							if (progress != -1) {
								episode.audioCache.putIntState(fromUri, progress, CacheStatus.DOWNLOADED);
							} else {
								episode.audioCache.putState(fromUri, CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			}
		} else if ("com.mivorio.dev86290.app252127.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252127.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUri())) {
					episode.setStatusMessage(context.getString(R.string.status_deleted));
					if (episode.handler != null) {
						// After 4.5 seconds an EpisodeCacheStateRunnable built from this receiver
						// runs on the activity's handler; the toast below is shown at once.
						episode.handler.postDelayed(new EpisodeCacheStateRunnable(this), 4500L);
					}
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev86290.app252127.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252127.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUri())) {
					episode.setStatusText(CacheStatus.CANCELLED);
					episode.updateDownloadMenu();
				}
			}
		} else if ("com.mivorio.dev86290.app252127.AudioCache.broadcast.ERROR".equals(action)) {
			// Cache-service errors name the track in the FILE extra, not FROM_URI, so this is
			// compared against the current URI instead.
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252127.extra.FILE");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUri())) {
					String message = intent.getStringExtra("com.mivorio.dev86290.app252127.extra.ERROR_MESSAGE");
					// A non-empty message is shown after "Error: "; a missing or empty one falls
					// back to the generic ERROR label.
					if (message != null && message.length() > 0) {
						episode.setStatusMessage("Error: " + message);
					} else {
						episode.setStatusText(CacheStatus.ERROR);
					}
					episode.updateDownloadMenu();
				}
			}
		} else if ("com.mivorio.dev86290.app252127.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev86290.app252127.extra.FILE");
			if (file != null && file.length() > 0) {
				if (file.equals(episode.getCurrentUri())) {
					String statusString = intent.getStringExtra("com.mivorio.dev86290.app252127.extra.STATUS");
					if (statusString != null) {
						// valueOf needs the exact name of a CacheStatus constant and throws
						// IllegalArgumentException for anything else, for example a lower-case
						// name.
						CacheStatus status = CacheStatus.valueOf(statusString);
						episode.setStatusText(status);
						episode.updateDownloadMenu();
					}
				}
			}
		}
	}
}
