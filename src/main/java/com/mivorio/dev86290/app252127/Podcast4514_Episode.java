/*
 * Activity showing one episode of a podcast playlist: title, position in the list, date,
 * description, a seek bar and play/pause buttons, with options and context menus for streaming,
 * downloading to the cache, cancelling, deleting, rewinding and stopping. onStart takes the
 * playlist and track index from the intent, binds the audio playback and audio cache services
 * through their ServiceConnection objects and registers three broadcast receivers, which call back
 * into the package-private fields and methods here; onStop saves the cache file, unbinds both
 * services and unregisters the receivers. showTrack is the central refresh path, filling the views
 * for an index and syncing status, seek bar and menus with cache and player state. Playback and
 * downloads are requested by action intents, or by direct calls while the cache service is bound.
 */
package com.mivorio.dev86290.app252127;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast4514_Episode extends SherlockActivity {
	/**
	 * Position of the Podcast4514 entry in R.array.activity_classes, found in onCreate; it stays
	 * -1 when no entry matches, and the app name is then used as the title.
	 */
	int activityIndex = -1;
	/**
	 * Playlist position of the shown episode; -1 until showTrack accepts an index, and saved
	 * across recreation under TRACK.
	 */
	int trackIndex = -1;
	Playlist playlist;
	boolean showTimeOnBlink;
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	TextView timeCurrent;
	private TextView timeTotal;
	private TextView statusText;
	SeekBar seekBar;
	ProgressBar downloadProgress;
	private boolean shareEnabled = false;
	/**
	 * Replaced in onStart by the stored preference; startPlayback streams remote uncached items in
	 * STREAM mode and starts a download with autoplay in any other mode.
	 */
	PlayMode playMode = PlayMode.STREAM;
	private ImageView backgroundFrosting;
	private static final String TRACK = "Track";
	/**
	 * File name the cache is saved under in onStop; the cache receiver compares LOADED broadcasts
	 * with the same literal.
	 */
	private static final String CACHE_FILE_NAME = "Podcast4514_cache.dat";

	/**
	 * Created when the activity is constructed on the main thread, so runnables posted to it, such
	 * as the delayed cache-state refresh from the cache receiver, run on the UI thread.
	 */
	final Handler handler = new Handler();
	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable progressRunnable = new EpisodeProgressRunnable(this);
	/**
	 * Drives EpisodeBlinkRunnable; startProgressTimer and stopProgressTimer flip its running flag
	 * so the runnable is never queued twice.
	 */
	private ProgressTimer progressTimer;

	/**
	 * setPlayButtonsVisible swaps these two listeners onto buttonsView, so a tap on the button
	 * area pauses while playing and plays otherwise.
	 */
	private EpisodeClickListener pauseClickListener = new EpisodeClickListener(this, (byte) 0);
	private EpisodePlayClickListener playClickListener = new EpisodePlayClickListener(this, (byte) 0);
	AudioService audioService;
	boolean serviceBound;
	/**
	 * bindRequested keeps onStart from issuing a second bind while serviceBound is still false;
	 * onStop clears both together with audioService.
	 */
	private boolean bindRequested;

	private ServiceConnection audioConnection = new EpisodeAudioConnection(this);
	/**
	 * Bound cache service; null until its connection arrives and again after onStop, and most
	 * actions then fall back to sending the matching action intent.
	 */
	AudioCacheService audioCache;
	boolean cacheBound;
	private boolean cacheBindRequested;

	private ServiceConnection cacheConnection = new EpisodeCacheConnection(this);
	private Podcast4514_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast4514_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast4514_Episode$AudioCacheServiceReceiver audioCacheReceiver;

	public Podcast4514_Episode() {
		progressTimer = new ProgressTimer(new EpisodeBlinkRunnable(this));
	}

	/**
	 * Lazy lookup kept in seekBar; onStop nulls the field, so the next call finds the view again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Returns the cache's stored state for uri unless the cache is unbound or the state is NONE,
	 * in which case fallback is used; e.g. a DOWNLOADED track that starts playing keeps showing
	 * DOWNLOADED.
	 */
	final CacheStatus resolveStatus(String uri, CacheStatus fallback) {
		CacheStatus state = audioCache != null ? audioCache.getState(uri) : CacheStatus.NONE;
		return (state == CacheStatus.NONE) ? fallback : state;
	}

	/**
	 * Makes the playlist item at index the shown track and fills every view for it; with no
	 * playlist or no item there it does nothing and trackIndex keeps its old value. The cache's
	 * status and saved position are applied first, and a bound audio service's live player state
	 * then overrides them.
	 */
	void showTrack(final int index) {
		if (playlist != null) {
			final AudioItem item = playlist.getItem(index);
			if (item != null) {
				final String url = item.getUri();
				trackIndex = index;
				final String title = item.getTitle();
				final String description = item.getDescription();
				String date;
				// A date that parses is shown relative to now with one-minute resolution and
				// abbreviated units; one that does not parse is shown as the raw string, and an
				// empty date hides the view.
				if (item.getDate() != null && item.getDate().length() > 0) {
					Date publishedDate = DateParser.parse(item.getDate());
					Date today = new Date();
					if (publishedDate != null) {
						date = DateUtils.getRelativeTimeSpanString(publishedDate.getTime(), today.getTime(), 60 * 1000, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					} else {
						date = item.getDate();
					}
				} else {
					date = "";
				}

				final TextView titleView = (TextView) findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(title);
				}
				final TextView trackText = (TextView) findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null) {
					// The x_of_y string gets a one-based position, e.g. index 2 in a 10-item
					// playlist shows as 3 of 10.
					final String trackTextString = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
					if (trackText != null) {
						trackText.setText(trackTextString);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}
				final TextView dateText = (TextView) findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (dateText != null) {
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}
				final TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null) {
					if (description != null) {
						descriptionText.setText(description);
					} else {
						descriptionText.setText(getString(R.string.no_description));
					}
				}
				final TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				final View artistLine = findViewById(R.id.artist_line);
				final TextView artistText = (TextView) findViewById(R.id.artist_text);
				final String artistString = "";
				if (artistString.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artistString);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				// The cache's status and saved position come first so the live player state
				// handled below can overwrite them.
				updateCacheStatus(url);
				updateProgressFromCache(url);
				// The item's duration is in seconds while the seek bar counts milliseconds, so 300
				// s gives a max of 300000; a duration of 0 or less leaves the total time and max
				// unchanged.
				if (item.getDuration() > 0) {
					setTotalTime(TimeFormat.formatSeconds(item.getDuration()));
					SeekBar seekBar = getSeekBar();
					if (seekBar != null) {
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				updateMenuItems();
				updateDownloadMenu();
				if (audioService != null) {
					boolean playing = audioService.isPlaying();
					setPlayButtonsVisible(playing);
					PlaybackState state = audioService.getPlayerState();
					if (state == PlaybackState.Playing) {
						updateSeekBar();
						stopProgressTimer();
						setStatusText(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
					} else if (state == PlaybackState.Paused) {
						startProgressTimer();
						setStatusText(CacheStatus.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetProgress();
						stopProgressTimer();
						setStatusText(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
					} else if (state == PlaybackState.Preparing) {
						stopProgressTimer();
						if (playlist != null) {
							AudioItem currentItem = playlist.getItem(trackIndex);
							if (currentItem != null && currentItem.isRemote()) {
								if (audioCache == null || !audioCache.containsKey(currentItem.getUri())) {
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
				}
				Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, activityIndex) + ")", "Show Track", title);
			}
		}
	}

	/**
	 * startService delivers the intent's command; the first call also binds with the same intent
	 * so audioService becomes available, and later calls only resync the seek bar.
	 */
	void startAudioService(final Intent intent) {
		startService(intent);
		if (!serviceBound) {
			bindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	/**
	 * Skips ids already present, so repeated checks while the menu is built add no duplicate
	 * entries.
	 */
	private static void addMenuItem(final ContextMenu menu, int id, int resourceId) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, resourceId);
		}
	}

	/**
	 * STOPPED and READY clear the status line instead of showing a label; every other state shows
	 * its label.
	 */
	void setStatusText(final CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Plays the shown track, choosing by item type: local or bundled files play at once, remote
	 * items play from the cache when held there, stream in STREAM mode or otherwise start a
	 * download with autoplay, and live streams are not handled. The seek bar position is stored in
	 * the cache and sent as SEEK_TO so playback resumes where the bar points. A bound service
	 * first gets this playlist and a player reset.
	 */
	void startPlayback(final PlayMode playMode) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.resetPlayer();
				audioService.setActive(true);
			}
			final AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				if (item.isLocalFile() || item.isBundled()) {
					final Intent intent = new Intent("com.mivorio.dev86290.app252127.audio.action.PLAY");
					intent.putExtra("com.mivorio.dev86290.app252127.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev86290.app252127.extra.PLAYER_TYPE", 2);
					int position = getSeekPosition();
					intent.putExtra("com.mivorio.dev86290.app252127.extra.SEEK_TO", position);
					if (audioCache != null) {
						audioCache.putInt(item.getUri(), position);
					}
					setStatusText(CacheStatus.PLAYING);
					startAudioService(intent);
				} else if (!item.isLiveStream()) {
					if (item.isRemote()) {
						if (audioCache != null) {
							if (audioCache.containsKey(item.getUri())) {
								final Intent intent = new Intent("com.mivorio.dev86290.app252127.audio.action.PLAY");
								intent.putExtra("com.mivorio.dev86290.app252127.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev86290.app252127.extra.PLAYER_TYPE", 2);
								int position = getSeekPosition();
								intent.putExtra("com.mivorio.dev86290.app252127.extra.SEEK_TO", position);
								audioCache.putInt(item.getUri(), position);
								// For a cached item STREAMING is shown only when the service is
								// already streaming this very track; an unbound service or any
								// other track gives PLAYING.
								if (audioService == null || !isCurrentTrack(audioService.getCurrentItem().getUri()) || !audioService.isStreaming()) {
									setStatusText(CacheStatus.PLAYING);
								} else {
									setStatusText(CacheStatus.STREAMING);
								}
								startAudioService(intent);
							} else {
								if (playMode == PlayMode.STREAM) {
									final Intent intent = new Intent("com.mivorio.dev86290.app252127.audio.action.PLAY");
									intent.putExtra("com.mivorio.dev86290.app252127.extra.TRACK_INDEX", trackIndex);
									intent.putExtra("com.mivorio.dev86290.app252127.extra.PLAYER_TYPE", 2);
									int position = getSeekPosition();
									intent.putExtra("com.mivorio.dev86290.app252127.extra.SEEK_TO", position);
									audioCache.putInt(item.getUri(), position);
									// For an uncached streamed item PLAYING is shown only when the
									// service is already playing a local copy of this track;
									// otherwise STREAMING.
									if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalCopy()) {
										setStatusText(CacheStatus.PLAYING);
									} else {
										setStatusText(CacheStatus.STREAMING);
									}
									startAudioService(intent);
								} else if (isDownloadable(item.getUri())) {
									String uri = item.getUri();
									if (uri != null && uri.length() > 0) {
										if (ConnectivityChecker.isExternalStorageAvailable()) {
											audioCache.putInt(item.getUri(), getSeekPosition());
											// The same arguments as the download-and-play context
											// item, so the track plays when the download finishes;
											// a false return is reported as a failed start.
											if (!audioCache.downloadItem(uri, false, true)) {
												Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
											}
										} else {
											Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						} else {
							Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Shows pause while playing and play otherwise, and points a tap on buttonsView at the
	 * matching action; missing views are skipped.
	 */
	void setPlayButtonsVisible(final boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * False while the item is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING, and when the cache is
	 * unbound; any other state, NONE included, allows a download.
	 */
	private boolean isDownloadable(final String uri) {
		boolean result = false;
		if (audioCache != null) {
			CacheStatus status = audioCache.getState(uri);
			result = (
					status != CacheStatus.QUEUED &&
							status != CacheStatus.DOWNLOADING &&
							status != CacheStatus.DOWNLOADED &&
							status != CacheStatus.PLAYING
			);
		}
		return result;
	}

	/**
	 * True when the service's playlist id matches this playlist, whichever track the service is
	 * on.
	 */
	private boolean isPlayingFromPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist.matches(audioService.getPlaylistId());
	}

	/**
	 * True only for QUEUED or DOWNLOADING; false when the cache is unbound.
	 */
	private boolean isDownloadPending(final String uri) {
		boolean result = false;
		if (audioCache != null) {
			CacheStatus status = audioCache.getState(uri);
			result = (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
		}
		return result;
	}

	/**
	 * Stricter than isPlayingFromPlaylist: the service must also be positioned at the shown
	 * trackIndex.
	 */
	private boolean isCurrentTrackActive() {
		return audioService != null
				&& playlist != null
				&& playlist.matches(audioService.getPlaylistId())
				&& audioService.getCurrentIndex() == trackIndex;
	}

	/**
	 * Null and empty values never match, so a broadcast without a URI cannot match the empty
	 * string getCurrentUri returns when nothing is shown.
	 */
	final boolean isCurrentTrack(final String uri) {
		return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
	}

	/**
	 * Stores PAUSED in the cache before sending PAUSE, and only when the service is on this
	 * playlist's shown track.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null) {
			if (isCurrentTrackActive()) {
				if (audioCache != null) {
					audioCache.putState(getCurrentUri(), CacheStatus.PAUSED);
				}
				startService(new Intent("com.mivorio.dev86290.app252127.audio.action.PAUSE"));
			}
		}
	}

	final void setStatusMessage(final String s) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(s);
		}
	}

	/**
	 * Seek bar progress in milliseconds, or 0 when the layout has no seek bar.
	 */
	private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	final void updateCacheStatus(final String uri) {
		if (audioCache != null) {
			CacheStatus status = audioCache.getState(uri);
			setStatusText(status);
		}
	}

	/**
	 * An empty string when there is no playlist or no item at trackIndex, so callers can compare
	 * it without a null check.
	 */
	final String getCurrentUri() {
		AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
		return item != null ? item.getUri() : "";
	}

	/**
	 * Only a stored position above 0 moves the bar and the clock; 0 or less leaves both as they
	 * are.
	 */
	final void updateProgressFromCache(final String uri) {
		if (audioCache != null) {
			int progress = audioCache.getIntValue(uri);
			if (progress > 0) {
				SeekBar seekBar = getSeekBar();
				if (seekBar != null) {
					seekBar.setProgress(progress);
					setCurrentTime(TimeFormat.formatMillis(progress));
				}
			}
		}
	}

	/**
	 * Shows goto-track only when the service is bound, a track is shown, the service plays this
	 * playlist and the playlist's current index is a different track; the menu is invalidated only
	 * when visibility changes.
	 */
	final void updateMenuItems() {
		if (gotoTrackItem != null) {
			boolean visible = gotoTrackItem.isVisible();
			boolean shouldBeVisible = (
					audioService != null
							&& trackIndex != -1
			);
			boolean isPlaying = playlist != null && isPlayingFromPlaylist();
			boolean isNew = (playlist != null && playlist.getCurrentIndex() == trackIndex);
			shouldBeVisible = (shouldBeVisible && isPlaying && !isNew);
			if (visible != shouldBeVisible) {
				gotoTrackItem.setVisible(shouldBeVisible);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(final String time) {
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(time);
		}
	}

	/**
	 * Recomputes the visibility of the download, cancel and delete items and calls
	 * invalidateOptionsMenu only when at least one changed, so repeated progress broadcasts do not
	 * rebuild the menu each time.
	 */
	final void updateDownloadMenu() {
		boolean changeMade = false;
		if (audioCache != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);
			// Download and cancel apply only to remote items the cache does not yet hold; delete
			// depends only on the cache holding the URI.
			boolean isDownloadable = item != null && item.isRemote() && !audioCache.containsKey(uri);

			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean shouldBeVisible = isDownloadable && isDownloadable(uri);
				if (visible != shouldBeVisible) {
					downloadItem.setVisible(shouldBeVisible);
					changeMade = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = isDownloadable && audioCache != null && audioCache.getState(uri) == CacheStatus.DOWNLOADING;
				if (visible != shouldBeVisible) {
					cancelDownloadItem.setVisible(shouldBeVisible);
					changeMade = true;
				}
			}
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				boolean shouldBeVisible = audioCache.containsKey(getCurrentUri());
				if (visible != shouldBeVisible) {
					deleteItem.setVisible(shouldBeVisible);
					changeMade = true;
				}
			}
		} else {
			// Without a bound cache or a playlist nothing can be downloaded or deleted, so all
			// three items are hidden.
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				changeMade = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				changeMade = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				changeMade = true;
			}
		}
		if (changeMade) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTime(String time) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(time);
		}
	}

	/**
	 * Sets the bar to 0 and the clock to 0:00; the clock is reset even when the layout has no seek
	 * bar.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Looks the seek bar up again on every call. When the service is prepared and on this
	 * playlist's trackIndex, the bar follows the live player: max from the duration, progress from
	 * the current position, and progressRunnable posted one second ahead while playing. Otherwise
	 * it shows the position saved in the cache, or 0. Nothing happens while audioService is null.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean isPlaying = (
					playlist != null && playlist.matches(audioService.getPlaylistId())
			);
			boolean isNewlySelected = (audioService.getCurrentIndex() == trackIndex);
			// E.g. service prepared on track 3 of this playlist while trackIndex is 5: the else
			// path shows track 5's saved position instead of the player's.
			if (audioService.isPrepared() && isPlaying && isNewlySelected) {
				seekBar.setMax(audioService.getDuration());
				int elapsedTime = audioService.getCurrentPosition();
				if (elapsedTime > 0) {
					seekBar.setProgress(elapsedTime);
					setCurrentTime(TimeFormat.formatMillis(elapsedTime));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int totalTime = audioService.getDuration();
				if (totalTime > 0) {
					setTotalTime(TimeFormat.formatMillis(totalTime));
				} else {
					setTotalTime("0:00");
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressRunnable, 1000);
				}
			} else {
				AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
				if (audioCache != null && item != null) {
					String uri = item.getUri();
					int progress = audioCache.getIntValue(uri);
					if (progress > 0) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormat.formatMillis(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener(this));
			// The pause button shows only while this track plays from this playlist.
			setPlayButtonsVisible(audioService.isPlaying() && isPlaying && isNewlySelected);
		}
	}

	/**
	 * The running flag makes repeated calls, such as two Paused broadcasts in a row, queue the
	 * runnable only once.
	 */
	final void startProgressTimer() {
		if (progressTimer != null) {
			ProgressTimer timer = progressTimer;
			if (!timer.running) {
				timer.handler.postDelayed(timer.runnable, timer.interval);
				timer.running = true;
			}
		}
	}

	/**
	 * Acts only once timeCurrent has been found by setCurrentTime; it then removes the pending
	 * runnable, clears the flag and makes the time visible again.
	 */
	final void stopProgressTimer() {
		if (progressTimer != null && timeCurrent != null) {
			ProgressTimer timer = progressTimer;
			timer.handler.removeCallbacks(timer.runnable);
			timer.running = false;
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onActivityBackPressed(this);
		finish();
	}

	/**
	 * Download and delete call the bound cache directly or, while unbound, send the matching
	 * action intent with FROM_URI and, for downloads, AUTOPLAY; cancel does nothing without a
	 * bound cache.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean result = true;
		// The ids are the ones added in onCreateContextMenu.
		switch (item.getItemId()) {
			case Podcast4514.CM_CACHE_AND_PLAY:
				if (audioCache != null) {
					audioCache.downloadItem(getCurrentUri(), false, true);
				} else {
					Intent intent = new Intent("com.mivorio.dev86290.app252127.AudioCache.action.DOWNLOAD");
					intent.putExtra("com.mivorio.dev86290.app252127.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev86290.app252127.extra.AUTOPLAY", true);
					startService(intent);
				}
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast4514");
				break;
			case Podcast4514.CM_CACHE:
				if (audioCache != null) {
					audioCache.downloadItem(getCurrentUri(), false, false);
				} else {
					Intent intent = new Intent("com.mivorio.dev86290.app252127.AudioCache.action.DOWNLOAD");
					intent.putExtra("com.mivorio.dev86290.app252127.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev86290.app252127.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			case Podcast4514.CM_CANCEL_DOWNLOAD:
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentUri());
				}
				break;
			// CM_START_TRACK always streams. CM_PLAY_TRACK uses the play mode from preferences, read in
			// onStart.
			case Podcast4514.CM_START_TRACK:
				startPlayback(PlayMode.STREAM);
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast4514");
				break;
			case Podcast4514.CM_PLAY_TRACK:
				startPlayback(playMode);
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast4514");
				break;
			case Podcast4514.CM_PAUSE:
				if (isCurrentTrackActive()) {
					pausePlayback();
				}
				break;
			case Podcast4514.CM_STOP:
				if (isPlayingFromPlaylist()) {
					startService(new Intent("com.mivorio.dev86290.app252127.audio.action.STOP"));
				}
				break;
			// Rewind seeks the service to 0 and clears the saved position of the playlist's
			// current item; the bar resets only when that item is the shown track.
			case Podcast4514.CM_REWIND_TRACK:
				if (isPlayingFromPlaylist()) {
					audioService.seekTo(0);
					if (audioCache != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							audioCache.putInt(currentItem.getUri(), 0);
						}
					}
					SeekBar seekBar = getSeekBar();
					if (seekBar != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			case Podcast4514.CM_DELETE_DOWNLOAD:
				if (audioCache != null) {
					audioCache.deleteItem(getCurrentUri());
				} else {
					Intent intent = new Intent("com.mivorio.dev86290.app252127.AudioCache.action.DELETE");
					intent.putExtra("com.mivorio.dev86290.app252127.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
		}
		return result;
	}

	/**
	 * Wires the buttons and their context menus, derives activityIndex and the action bar title,
	 * then shows a track from the saved state or the intent when a playlist is already set.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast4514);
		Analytics.startSession(this);
		playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		// Finds the index whose entry, prefixed with the package name and a dot, equals the
		// Podcast4514 class name; the first match wins and -1 is kept when none matches.
		if (activityIndex == -1) {
			String[] activityClasses = getResources().getStringArray(R.array.activity_classes);
			int length = activityClasses.length;
			String className = this.getPackageName() + ".";
			int index = -1;
			for (int i = 0; i < length; i++) {
				if (("com.mivorio.dev86290.app252127.Podcast4514").equals(className + activityClasses[i])) {
					index = i;
					break;
				}
			}
			activityIndex = index;
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setDisplayHomeAsUp(actionBar, true);
			if (activityIndex >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, activityIndex));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}
		View backgroundFrostingView = findViewById(R.id.background_frosting);
		if (backgroundFrostingView != null) {
			backgroundFrostingView.setBackgroundColor(0x7F333333);
		}
		// trackIndex was saved under TRACK by onSaveInstanceState; getInt returns 0 if the key is
		// absent.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt(TRACK);
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = intent.getParcelableExtra("PLAYLIST");
				showTrack(index);
			}
		}
		ActivityTracker.onActivityCreated(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Built from the current cache and player state each time it opens. Remote items the cache
	 * does not hold get download, cancel and stream entries according to their cache state; other
	 * items get play. Pause and stop appear only when the service is on this track. With no bound
	 * cache or no playlist only the header is set.
	 */
	@Override
	public void onCreateContextMenu(
			final ContextMenu menu,
			final android.view.View v,
			ContextMenu.ContextMenuInfo menuInfo
	) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (audioCache != null && playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null && item.isRemote() && !audioCache.containsKey(getCurrentUri())) {
					if (isDownloadable(getCurrentUri())) {
						addMenuItem(menu, Podcast4514.CM_CACHE_AND_PLAY, R.string.podcast_context_menu_download_and_play);
						addMenuItem(menu, Podcast4514.CM_CACHE, R.string.podcast_context_menu_download);
					}
					if (isDownloadPending(getCurrentUri())) {
						addMenuItem(menu, Podcast4514.CM_CANCEL_DOWNLOAD, R.string.podcast_context_menu_cancel_download);
					}
					String uri = getCurrentUri();
					// Streaming is offered only when the cache state is none of STREAMING,
					// DOWNLOADING, DOWNLOADED, PLAYING or PAUSED; QUEUED or NONE still qualify.
					boolean isStreamable = (
							audioCache != null
									&& (
									audioCache.getState(uri) != CacheStatus.STREAMING
											&& audioCache.getState(uri) != CacheStatus.DOWNLOADING
											&& audioCache.getState(uri) != CacheStatus.DOWNLOADED
											&& audioCache.getState(uri) != CacheStatus.PLAYING
											&& audioCache.getState(uri) != CacheStatus.PAUSED
							)
					);
					if (isStreamable) {
						addMenuItem(menu, Podcast4514.CM_START_TRACK, R.string.podcast_context_menu_stream);
					}
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, Podcast4514.CM_PAUSE, R.string.podcast_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, Podcast4514.CM_STOP, R.string.podcast_context_menu_stop);
					}
				} else {
					if (audioService != null) {
						if (!isCurrentTrackActive() || !audioService.isPlaying()) {
							addMenuItem(menu, Podcast4514.CM_PLAY_TRACK, R.string.podcast_context_menu_play);
						}
						if (isCurrentTrackActive() && audioService.isPlaying()) {
							addMenuItem(menu, Podcast4514.CM_PAUSE, R.string.podcast_context_menu_pause);
						}
						if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, Podcast4514.CM_STOP, R.string.podcast_context_menu_stop);
						}
					} else {
						// With no audio service isCurrentTrackActive is false, so the first
						// operand is true and audioService is not dereferenced.
						if (!isCurrentTrackActive() || !audioService.isPlaying()) {
							addMenuItem(menu, Podcast4514.CM_PLAY_TRACK, R.string.podcast_context_menu_play);
						}
					}
				}
				// Rewind is offered only when the seek bar field holds progress above 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, Podcast4514.CM_REWIND_TRACK, R.string.podcast_context_menu_rewind);
				}
				if (audioCache.containsKey(getCurrentUri())) {
					addMenuItem(menu, Podcast4514.CM_DELETE_DOWNLOAD, R.string.podcast_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case Podcast4514.DIALOG_DONATE_ASK:
				dialog = DialogFactory.createDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Inflates the menu and keeps the four items that updateDownloadMenu, updateMenuItems and
	 * onPrepareOptionsMenu toggle. With sharing enabled it also builds a plain-text share intent
	 * for the shown item; otherwise the share item is removed.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (shareEnabled) {
			ShareActionProvider shareActionProvider = null;
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				StringBuilder shareTextBuilder = new StringBuilder();
				String listeningToText = getString(R.string.listening_to);
				String title = getTitle().toString();
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						shareTextBuilder.append(listeningToText).append(" ").append(item.getTitle());
						String albumText = item.getAlbum();
						String artistText = item.getArtist();
						String dateText = item.getDate();
						boolean hasAlbum = albumText != null && albumText.length() > 0;
						boolean hasArtist = artistText != null && artistText.length() > 0;
						boolean hasDate = dateText != null && dateText.length() > 0;
						// Album, artist and a short date are joined with ", " inside parentheses,
						// e.g. album A with a parsed date gives " (A, date)"; a date that does not
						// parse is left out.
						if (hasAlbum || hasArtist || hasDate) {
							shareTextBuilder.append(" (");
							if (hasAlbum) {
								shareTextBuilder.append(albumText);
								if (hasArtist) {
									shareTextBuilder.append(", ").append(artistText);
								}
								if (hasDate) {
									Date date = DateParser.parse(dateText);
									if (date != null) {
										shareTextBuilder.append(", ").append(DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
									}
								}
							} else if (hasArtist) {
								shareTextBuilder.append(artistText);
								if (hasDate) {
									Date date = DateParser.parse(dateText);
									if (date != null) {
										shareTextBuilder.append(", ").append(DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
									}
								}
							} else if (hasDate) {
								Date date = DateParser.parse(dateText);
								if (date != null) {
									shareTextBuilder.append(DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
								}
							}
							shareTextBuilder.append(")");
						}
						String url = item.getUri();
						shareTextBuilder.append(" ").append(url);
					}
				} else {
					shareTextBuilder.append(listeningToText).append(" ").append(title);
				}
				final Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareTextBuilder.toString());
				shareActionProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (backgroundFrosting != null) {
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}

	/**
	 * setIntent makes later getIntent calls see the new extras; the playlist is replaced only when
	 * the intent carries one, and the track is shown only when an index is given.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist list = intent.getParcelableExtra("PLAYLIST");
			if (list != null) {
				playlist = list;
			}
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) {
				showTrack(index);
			}
		}
	}

	/**
	 * The download item calls downloadItem with autoplay off, like the cache-only context item;
	 * goto, rewind, stop and delete mirror their context-menu counterparts.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.download:
				if (audioCache != null) {
					audioCache.downloadItem(getCurrentUri(), false, false);
				} else {
					Intent intent = new Intent("com.mivorio.dev86290.app252127.AudioCache.action.DOWNLOAD");
					intent.putExtra("com.mivorio.dev86290.app252127.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev86290.app252127.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			case R.id.cancel_download:
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentUri());
				}
				break;
			// Jumps to the playlist's current index and reports an error toast when it is -1 or
			// there is no playlist.
			case R.id.goto_current_track:
				if (playlist != null) {
					int index = playlist.getCurrentIndex();
					if (index != -1) {
						showTrack(index);
					} else {
						Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.rewind:
				if (isPlayingFromPlaylist()) {
					audioService.seekTo(0);
					if (audioCache != null && playlist != null) {
						AudioItem audioItem = playlist.getCurrentItem();
						if (audioItem != null) {
							audioCache.putInt(audioItem.getUri(), 0);
						}
					}
					SeekBar timelineBar = getSeekBar();
					if (timelineBar != null && isCurrentTrackActive()) {
						timelineBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			case R.id.stop:
				if (isPlayingFromPlaylist()) {
					startService(new Intent("com.mivorio.dev86290.app252127.audio.action.STOP"));
				}
				break;
			case R.id.delete:
				if (audioCache != null) {
					audioCache.deleteItem(getCurrentUri());
				} else {
					Intent intent = new Intent("com.mivorio.dev86290.app252127.AudioCache.action.DELETE");
					intent.putExtra("com.mivorio.dev86290.app252127.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				break;
			case R.id.preferences:
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				break;
			default:
				if (!ActionBarHelper.handleMenuItem(this, item)) {
					result = super.onOptionsItemSelected(item);
				}
				break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onActivityPausing();
		ActivityTracker.onActivityPaused();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == Podcast4514.DIALOG_DONATE_ASK) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	/**
	 * Recomputes goto, download, cancel and delete visibility each time the menu is shown. Goto
	 * shows when the service plays this playlist and its current index is set and differs from
	 * trackIndex; unlike updateDownloadMenu, cancel shows for QUEUED as well as DOWNLOADING.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isPlayingFromList = playlist.matches(audioService.getPlaylistId());
				int newTrack = playlist.getCurrentIndex();
				boolean newTrackAvailable = (
						isPlayingFromList &&
								newTrack != -1 &&
								newTrack != trackIndex
				);
				gotoTrackItem.setVisible(newTrackAvailable);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
		if (audioCache != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);
			boolean isDownloadable = item != null && item.isRemote() && !audioCache.containsKey(uri);
			if (downloadItem != null) {
				downloadItem.setVisible(isDownloadable && isDownloadable(uri));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isDownloadable && isDownloadPending(uri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(audioCache.containsKey(getCurrentUri()));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Only trackIndex is saved; the playlist is taken from the intent again in onStart.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(TRACK, trackIndex);
	}

	/**
	 * The playlist and track are shown first, then both services are bound and the receivers
	 * registered, and updateSeekBar runs last; it does nothing while audioService is still null.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onActivityStarted();
		if (playlist == null) {
			playlist = getIntent().getParcelableExtra("PLAYLIST");
		}
		if (playlist != null) {
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						showTrack(index);
					}
				}
			}
		}
		// Read on every start, so a change made in PodcastPreferences applies when the screen
		// returns.
		playMode = PodcastPreferences.getPlayMode(this);
		// Binds with BIND_AUTO_CREATE without starting the service; startAudioService starts it
		// explicitly when playback is requested.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev86290.app252127.audio.action.START");
			intent.putExtra("com.mivorio.dev86290.app252127.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			final Intent intent = new Intent("com.mivorio.dev86290.app252127.AudioCache.action.START");
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Receivers are nulled in onStop, so each start registers a fresh set and each stop
		// unregisters it, keeping registration paired with the visible lifetime.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app252127.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev86290.app252127.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev86290.app252127.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev86290.app252127.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev86290.app252127.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast4514_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app252127.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev86290.app252127.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev86290.app252127.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app252127.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast4514_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app252127.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev86290.app252127.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev86290.app252127.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev86290.app252127.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev86290.app252127.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app252127.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast4514_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		updateSeekBar();
		Analytics.trackScreen(this, "Podcast Episode");
	}

	/**
	 * Saves the cache to CACHE_FILE_NAME before unbinding, directly or through SAVE_CACHE when the
	 * cache is unbound. Clearing the bound and requested flags lets onStart bind again, and
	 * statusText and seekBar are dropped so they are looked up afresh.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (audioCache != null) {
			audioCache.saveCache(CACHE_FILE_NAME);
		} else {
			final Intent intent = new Intent("com.mivorio.dev86290.app252127.AudioCache.action.SAVE_CACHE");
			intent.putExtra("com.mivorio.dev86290.app252127.extra.FILENAME", CACHE_FILE_NAME);
			startService(intent);
		}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
			audioService = null;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			audioCache = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		statusText = null;
		seekBar = null;
		ActivityTracker.onActivityStopped();
		Analytics.stopSession(this);
	}
}
