/*
 * Keeps one AudioPlayer for the current AudioItem and moves it through PlaybackState. startTrack
 * resets the player, sets Preparing and posts a PlayTrackTask keyed by the track's url; playTrack
 * builds and prepares the player only if that request is still current. onPrepared and notifyReady
 * then seek, take audio focus and start, and onCompletion advances the playlist. Every change of
 * state, position or track goes out as a broadcast with category DEFAULT, and the foreground
 * notification follows the title. All steps run on the Handler's thread, the thread the service
 * was created on.
 */
package com.mivorio.dev86290.app252127;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of a playlist for the podcast screens, driven by the audio.action.* intents and
 * by the calls of the screens that bind it. A track plays from the audio cache's file when the
 * cache holds one, else it streams. State changes, positions, track changes, titles and errors go
 * out as broadcasts. Live streams are polled for their title, and once one is found, for their
 * server's status line, which also watches that the stream goes on.
 */
public class AudioService extends Service implements ServiceConnection, AudioFocusCallback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener {

	/**
	 * Intent extras shared with the screens; PLAYER_TYPE is also echoed in every STATE_CHANGED
	 * broadcast.
	 */
	static final String EXTRA_TRACK_INDEX = "com.mivorio.dev86290.app252127.extra.TRACK_INDEX";
	static final String EXTRA_SEEK_TO = "com.mivorio.dev86290.app252127.extra.SEEK_TO";
	static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev86290.app252127.extra.PLAYER_TYPE";

	/** Delays of the stream-title poll's first try and of its retries, and its retry limits. */
	static final long titleDelayWifi = 5000L;
	static final long titleDelayMobile = 15000L;
	static final long titleRetryDelayWifi = 30000L;
	static final long titleRetryDelayMobile = 90000L;
	static final int maxRetriesWifi = 10;
	static final int maxRetriesMobile = 5;
	/** Interval of the stream-info poll. */
	static final long streamInfoDelayWifi = 30000L;
	static final long streamInfoDelayMobile = 60000L;

	private static final int NOTIFICATION_ID = 1;

	/**
	 * Mirrors the last setPlayerState. It starts as Stopped, so resetPlayer broadcasts nothing
	 * before the first track.
	 */
	PlaybackState playerState = PlaybackState.Stopped;
	AudioPlayer player;
	/**
	 * Starts without focus, so the first play must pass through requestFocus before
	 * configAndStartPlayer will start the player.
	 */
	FocusState focusState = FocusState.NoFocusNoDuck;
	AudioFocusHelper focusManager;
	Playlist playlist;
	AudioItem currentItem;
	/** The request that started the current track; its key is the track's url. */
	PlayTrackTask playbackRequest;
	/**
	 * Set back to 0 by every startTrack.
	 */
	int retryCount;
	/**
	 * Null until the cache service connects and again after it disconnects; playTrack then
	 * streams.
	 */
	AudioCacheService audioCache;
	final Handler handler = new Handler();
	private final ServiceUpdateTask updateTask = new ServiceUpdateTask(this);
	private int playerType;
	private int seekPosition;
	/**
	 * False makes a prepared track wait as Paused instead of starting.
	 */
	private boolean playOnReady = true;
	private boolean singleMode;
	private boolean active;
	/**
	 * True while the player reads the cache's file. It keeps isStreaming false and makes the
	 * metadata come from that file.
	 */
	private boolean localCopy;
	private MetadataTask metadataTask;
	private StreamTitleTask streamTitleTask;
	private TrackInfoTask streamInfoTask;
	private Runnable streamTitleStarter;
	private Runnable streamInfoStarter;

	@Override
	public void onCreate() {
		focusManager = new AudioFocusHelper(getApplicationContext(), this);
		// The binding completes asynchronously, so a track started before onServiceConnected plays
		// without the cache.
		bindService(new Intent("com.mivorio.dev86290.app252127.AudioCache.action.START"), this, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		// Releases the player, its polls and the foreground state before the cache binding goes
		// away.
		stop();
		unbindService(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A bind without PLAYER_TYPE keeps the last type.
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		return new ServiceBinder(this);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		audioCache = (AudioCacheService) ((LocalBinder) binder).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		audioCache = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		if (getPlayAction().equals(action)) {
			play(intent);
		} else if (getPauseAction().equals(action)) {
			pause();
		} else if (getSkipAction().equals(action)) {
			skip();
		} else if (getStopAction().equals(action)) {
			stop();
		} else if (getRewindAction().equals(action)) {
			rewind();
		} else if ("com.mivorio.dev86290.app252127.audio.action.URL".equals(action)) {
			handleUrl(intent);
		}
		// START only binds and sets the player type.
		return START_NOT_STICKY;
	}

	public String getPlayAction() {
		return "com.mivorio.dev86290.app252127.audio.action.PLAY";
	}

	public String getPauseAction() {
		return "com.mivorio.dev86290.app252127.audio.action.PAUSE";
	}

	public String getStopAction() {
		return "com.mivorio.dev86290.app252127.audio.action.STOP";
	}

	public String getSkipAction() {
		return "com.mivorio.dev86290.app252127.audio.action.SKIP";
	}

	public String getRewindAction() {
		return "com.mivorio.dev86290.app252127.audio.action.REWIND";
	}

	/**
	 * Plays TRACK_INDEX of the playlist, or its current track, from SEEK_TO. The track that is
	 * already prepared resumes where it is, or at SEEK_TO when given.
	 */
	void play(Intent intent) {
		if (playlist == null) {
			return;
		}
		// Without TRACK_INDEX the playlist's current track plays. An index with no item does
		// nothing, and the current index changes only for a real item.
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
		AudioItem item = playlist.getItem(index);
		if (item == null) {
			return;
		}
		playlist.setCurrentIndex(index);
		// Same url and already prepared: resume without preparing again. Example: paused at 40 s,
		// PLAY with no SEEK_TO goes on from 40 s, while SEEK_TO 0 restarts the track.
		if (isPrepared() && item.isSameAs(currentItem)) {
			if (intent.hasExtra(EXTRA_SEEK_TO)) {
				seekTo(intent.getIntExtra(EXTRA_SEEK_TO, 0));
			}
			setPlayerState(PlaybackState.Playing);
			updateNotification(buildNotification());
			notifyReady();
		} else {
			// Any other track is prepared from scratch, starting at SEEK_TO or at 0.
			startTrack(item, intent.getIntExtra(EXTRA_SEEK_TO, 0));
		}
	}

	void pause() {
		if (playerState == PlaybackState.Playing && isPrepared()) {
			player.pause();
			setPlayerState(PlaybackState.Paused);
			// The paused position is sent once, because performUpdate stops its loop outside
			// Playing.
			onProgressChanged(currentItem.getUrl(), player.getCurrentPosition());
		}
	}

	void skip() {
		// advance returns false when there is nothing to move to, and playback then goes on
		// unchanged.
		if (playlist != null && playlist.advance(AdvanceMode.MANUAL)) {
			startTrack(playlist.getCurrentItem(), 0);
		}
	}

	void rewind() {
		// The same for moving back: with no previous track nothing changes.
		if (playlist != null && playlist.previous()) {
			startTrack(playlist.getCurrentItem(), 0);
		}
	}

	/**
	 * Stops playback and gives up audio focus.
	 */
	void stop() {
		resetPlayer();
		// Focus is marked lost only when the helper confirms it gave it up, so a failed abandon
		// keeps Focused.
		if (focusState == FocusState.Focused && focusManager.abandonFocus()) {
			focusState = FocusState.NoFocusNoDuck;
		}
		// Leaves the foreground and removes the notification.
		onReleased();
	}

	/**
	 * Plays the url of the intent's URL extra on its own, outside the playlist.
	 */
	void handleUrl(Intent intent) {
		String url = intent.getStringExtra("com.mivorio.dev86290.app252127.extra.URL");
		if (url != null && url.length() > 0) {
			AudioItemBuilder builder = new AudioItemBuilder();
			// The url doubles as the id, so the stream polls scheduled for this item match it.
			builder.id = url;
			builder.url = url;
			startTrack(builder.build(), 0);
		}
	}

	/**
	 * Releases the player and cancels what runs for its track.
	 */
	public void resetPlayer() {
		// Everything tied to the old track is cancelled first: the position loop, both stream
		// polls and the metadata extraction. None of them can then report on a released player.
		handler.removeCallbacks(updateTask);
		cancelStreamTitleTask();
		cancelStreamInfoTask();
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// With the request cleared, a PlayTrackTask or StopTrackTask still queued with the old key
		// does nothing.
		playbackRequest = null;
		if (player != null) {
			player.release();
			player = null;
		}
		localCopy = false;
		// Stopped is broadcast only when the state changes, so repeated resets stay quiet.
		if (playerState != PlaybackState.Stopped) {
			setPlayerState(PlaybackState.Stopped);
		}
	}

	private void startTrack(AudioItem item, int position) {
		resetPlayer();
		// TRACK_CHANGED goes out only when the url differs, so restarting the same track sends
		// none. Its index is -1 when there is no playlist.
		if (!item.isSameAs(currentItem)) {
			currentItem = item;
			Intent intent = new Intent("com.mivorio.dev86290.app252127.broadcast.TRACK_CHANGED");
			intent.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.indexOf(item) : -1);
			broadcast(intent);
		}
		// Set even for the same url, so the newest item's title and other fields apply.
		currentItem = item;
		seekPosition = position;
		retryCount = 0;
		// Preparing is broadcast before the player exists.
		setPlayerState(PlaybackState.Preparing);
		playbackRequest = new PlayTrackTask(this, item.getUrl());
		// Posted rather than called, so playTrack runs in a later handler message. If another
		// startTrack replaces the request in between, this one fails the key check and is dropped.
		handler.post(playbackRequest);
	}

	/**
	 * Prepares the player for the track of the request with this key, if it is still the current
	 * one. An unplayable source stops with an ERROR broadcast.
	 */
	void playTrack(String key) {
		// A stale request is ignored.
		if (playbackRequest == null || !playbackRequest.getKey().equals(key)) {
			return;
		}
		// A fresh player per track, with this service as its prepared, completion, error and info
		// listener.
		player = new AudioPlayer(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnInfoListener(this);
		// The partial wake lock keeps the CPU running during playback with the screen off.
		player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			String url = currentItem.getUrl();
			if (currentItem.isAsset()) {
				String folder = playlist != null ? playlist.getFolder() : "";
				// Assets are looked up under the playlist's folder. Example: folder "audio" and
				// url "ep1.mp3" open "audio/ep1.mp3"; with no folder the url itself is the asset
				// path.
				AssetFileDescriptor file = getAssets().openFd(folder.length() > 0 ? folder + "/" + url : url);
				player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				// Closed once setDataSource has been given the descriptor, offset and length.
				file.close();
			} else {
				// The cache's file is used only when the cache is connected, marks the url as
				// downloaded and the file still exists; in every other case the url is streamed.
				String path = audioCache != null && audioCache.getItem(url).isDownloaded() ? audioCache.getPath(url) : null;
				localCopy = path != null && new File(path).exists();
				player.setDataSource(localCopy ? path : url);
			}
			// Only a streamed source shows the buffering notice.
			if (isStreaming()) {
				onBuffering();
			}
			// Asynchronous: AudioPlayer's onPrepared marks the player prepared and then calls
			// onPrepared here.
			player.prepareAsync();
		} catch (IOException ex) {
			// Failures during setup go through onError, so they broadcast ERROR and stop like a
			// playback error. An I/O failure reports MEDIA_ERROR_IO, and any runtime failure
			// reports MEDIA_ERROR_UNSUPPORTED.
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		} catch (RuntimeException ex) {
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
		}
	}

	/**
	 * Stops the track of the request with this key, if it is still the current one.
	 */
	void stopTrack(String key) {
		// Only the request that failed may stop playback; a newer track is left alone.
		if (playbackRequest != null && playbackRequest.getKey().equals(key)) {
			stop();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// AudioPlayer has already set prepared, so notifyReady's seek and start checks pass.
		setPlayerState(playOnReady ? PlaybackState.Playing : PlaybackState.Paused);
		updateNotification(buildNotification());
		notifyReady();
	}

	/**
	 * The player is prepared: seeks to the requested position, plays when the state says so, and
	 * starts the stream polls of a live stream or the metadata of a track that has no title.
	 */
	final void notifyReady() {
		// The saved position is applied only where seeking works; a source without a duration
		// starts where it begins.
		if (seekPosition > 0 && player.supports(PlayerCommand.SEEK_TO)) {
			player.seekTo(seekPosition);
		}
		// Cleared either way, so a later resume through play does not jump back.
		seekPosition = 0;
		// A track that is ready while Paused, after setPlayOnReady(false), stays idle until play.
		if (playerState == PlaybackState.Playing) {
			requestFocus();
			configAndStartPlayer();
			performUpdate();
		}
		// A live stream's title poll starts once, right away; it is not restarted while one is
		// pending or running.
		if (currentItem.isLiveStream()) {
			if (streamTitleTask == null && streamTitleStarter == null) {
				scheduleStreamTitle(currentItem.getId(), 0);
			}
		} else if (metadataTask == null && getTitle().length() == 0) {
			// Other tracks without a title get one from their metadata, read from the cached file
			// when that is playing, else from the url.
			UrlMetadataTask task = new UrlMetadataTask(new MetadataCallback(this));
			metadataTask = task;
			task.execute(localCopy ? audioCache.getPath(currentItem.getUrl()) : currentItem.getUrl());
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Single mode plays one track, unless it repeats.
		if (playlist != null && (!singleMode || playlist.getRepeatMode() != RepeatMode.OFF)
				&& playlist.advance(AdvanceMode.AUTOMATIC)) {
			// Example: in single mode with repeat OFF the track just stops. With any other repeat
			// mode, or outside single mode, an AUTOMATIC advance picks the next track, and stop
			// runs when there is none.
			startTrack(playlist.getCurrentItem(), 0);
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		Intent intent = new Intent("com.mivorio.dev86290.app252127.broadcast.ERROR");
		// The message names the title, or the url when there is no title, followed by both codes
		// in parentheses.
		intent.putExtra("com.mivorio.dev86290.app252127.extra.ERROR_MESSAGE",
				"Unable to play " + (getTitle().length() > 0 ? getTitle() : currentItem.getUrl()) + " (" + what + ", " + extra + ")");
		broadcast(intent);
		if (playbackRequest != null) {
			// The stop is posted with the request's key, so it runs after this callback returns
			// and only if that track is still current.
			handler.post(new StopTrackTask(this, playbackRequest.getKey()));
		}
		// Returning true marks the error handled, so MediaPlayer does not go on to call
		// onCompletion and advance the playlist.
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
		// Buffering start and end switch the notification between the buffering text and the plain
		// title.
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			onStalled();
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			onResumed();
		}
		// False: the info is only observed, not consumed.
		return false;
	}

	/**
	 * Requests audio focus unless it is held.
	 */
	void requestFocus() {
		if (focusState != FocusState.Focused && focusManager != null) {
			// A denied request leaves the focus state as it was; configAndStartPlayer then pauses
			// instead of starting when that state is NoFocusNoDuck.
			if (focusManager.requestFocus(AudioManager.AUDIOFOCUS_GAIN))
				focusState = FocusState.Focused;
		}
	}

	@Override
	public void onFocusGained() {
		focusState = FocusState.Focused;
		// Resumes only a prepared player whose state is still Playing, so a pause by the user is
		// not undone.
		if (playerState == PlaybackState.Playing && isPrepared()) {
			configAndStartPlayer();
		}
	}

	@Override
	public void onFocusLost(boolean canDuck) {
		focusState = canDuck ? FocusState.NoFocusCanDuck : FocusState.NoFocusNoDuck;
		// Reapplies the focus rules to a player that is sounding: it pauses with no duck allowed,
		// else it drops to 0.1 volume.
		if (player != null && player.isPlaying()) {
			configAndStartPlayer();
		}
	}

	/**
	 * Plays as focus allows: paused without focus (the state stays Playing, so a gain resumes),
	 * ducked when it may duck, else at full volume.
	 */
	private void configAndStartPlayer() {
		// Callers ensure player is non-null before calling.
		if (focusState == FocusState.NoFocusNoDuck) {
			if (player.isPlaying()) {
				player.pause();
			}
			return;
		}
		// Ducking plays at a tenth of full volume; onFocusGained later sets 1.0 again through this
		// method.
		float volume = focusState == FocusState.NoFocusCanDuck ? 0.1f : 1.0f;
		player.setVolume(volume, volume);
		if (!player.isPlaying()) {
			player.start();
		}
	}

	/**
	 * Sends the position while playing, once a second.
	 */
	void performUpdate() {
		// Removing first keeps a single pending update, however often this is called.
		handler.removeCallbacks(updateTask);
		if (playerState == PlaybackState.Playing && isPrepared()) {
			onProgressChanged(currentItem.getUrl(), player.getCurrentPosition());
			// updateTask runs one second later; the loop ends once the state leaves Playing or the
			// player is released.
			handler.postDelayed(updateTask, 1000);
		}
	}

	void scheduleStreamTitle(final String id, long delay) {
		// Replaces any pending or running title poll. After the delay in ms, the poll runs only if
		// the current item still has this id, so a poll meant for a replaced stream does nothing.
		cancelStreamTitleTask();
		streamTitleStarter = new Runnable() {
			@Override
			public void run() {
				// Cleared before the check, so notifyReady sees no pending start from here on.
				streamTitleStarter = null;
				if (currentItem != null && id.equals(currentItem.getId())) {
					streamTitleTask = new StreamTitleTask(new AudioErrorListener(AudioService.this));
					streamTitleTask.execute(currentItem.getUrl());
				}
			}
		};
		handler.postDelayed(streamTitleStarter, delay);
	}

	void cancelStreamTitleTask() {
		handler.removeCallbacks(streamTitleStarter);
		streamTitleStarter = null;
		if (streamTitleTask != null) {
			streamTitleTask.cancel(true);
			streamTitleTask = null;
		}
	}

	/**
	 * A title was found, so the stream announces one: from now on its server's status is polled
	 * as well.
	 */
	void onStreamTitleFound() {
		// Runs once per stream: a pending or running info poll is kept as it is.
		if (streamInfoTask == null && streamInfoStarter == null) {
			scheduleStreamInfo(currentItem.getId(), 0);
		}
	}

	void onStreamTitleFinished() {
		streamTitleTask = null;
	}

	void scheduleStreamInfo(final String id, long delay) {
		// Works like scheduleStreamTitle: it replaces the last poll and runs only while the item
		// with this id is current.
		cancelStreamInfoTask();
		streamInfoStarter = new Runnable() {
			@Override
			public void run() {
				streamInfoStarter = null;
				if (currentItem != null && id.equals(currentItem.getId())) {
					streamInfoTask = new TrackInfoTask(new AudioTrackListener(AudioService.this));
					streamInfoTask.execute(currentItem.getUrl());
				}
			}
		};
		handler.postDelayed(streamInfoStarter, delay);
	}

	void cancelStreamInfoTask() {
		handler.removeCallbacks(streamInfoStarter);
		streamInfoStarter = null;
		if (streamInfoTask != null) {
			streamInfoTask.cancel(true);
			streamInfoTask = null;
		}
	}

	void onMetadataExtractFinished() {
		metadataTask = null;
	}

	/**
	 * Sets the state, mirrors it in the playlist and broadcasts it with the player type and the
	 * current item.
	 */
	final void setPlayerState(PlaybackState state) {
		// Every call broadcasts, even when the state is unchanged; the playlist is given the state
		// first.
		playerState = state;
		if (playlist != null) {
			playlist.setPlaybackState(state);
		}
		Intent intent = new Intent("com.mivorio.dev86290.app252127.broadcast.STATE_CHANGED");
		intent.putExtra("com.mivorio.dev86290.app252127.extra.STATE", state.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
		// The item is null before the first track.
		intent.putExtra("com.mivorio.dev86290.app252127.extra.CURRENT_ITEM", currentItem);
		broadcast(intent);
	}

	void broadcastMetadata() {
		onTitleChanged(getTitle());
	}

	String buildNotification() {
		return getTitle();
	}

	/**
	 * Shows the text in the service's ongoing notification.
	 */
	final void updateNotification(String text) {
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setOngoing(true)
				.build();
		// Using the same id each time updates the one notification and keeps the service in the
		// foreground while a track is loaded.
		startForeground(NOTIFICATION_ID, notification);
	}

	private void broadcast(Intent intent) {
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	protected void onTitleChanged(String title) {
		Intent intent = new Intent("com.mivorio.dev86290.app252127.broadcast.NOW_PLAYING_TEXT_CHANGED");
		intent.putExtra("com.mivorio.dev86290.app252127.extra.CURRENT_ITEM", currentItem);
		broadcast(intent);
	}

	protected void onProgressChanged(String file, long position) {
		Intent intent = new Intent("com.mivorio.dev86290.app252127.broadcast.POSITION_CHANGED");
		intent.putExtra("com.mivorio.dev86290.app252127.extra.FILE", file);
		// The position is narrowed to int milliseconds.
		intent.putExtra("com.mivorio.dev86290.app252127.extra.SEEK_POSITION", (int) position);
		broadcast(intent);
	}

	protected void onReleased() {
		// true also removes the notification.
		stopForeground(true);
	}

	protected void onBuffering() {
		// Appends the buffering string to the title, in parentheses.
		updateNotification(getTitle() + " (" + getString(R.string.buffering) + ")");
	}

	protected void onStalled() {
		onBuffering();
	}

	protected void onResumed() {
		// Back to the plain title once buffering ends.
		updateNotification(buildNotification());
	}

	/** The play-state codes of this kind of player; a subclass gives its own. */
	int getPlayingState() {
		return 3;
	}

	int getPausedState() {
		return 2;
	}

	public void seekTo(int position) {
		// Sends the new position at once instead of waiting for the next update.
		if (player != null && player.supports(PlayerCommand.SEEK_TO)) {
			player.seekTo(position);
			onProgressChanged(currentItem.getUrl(), position);
		}
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist list) {
		playlist = list;
		if (list != null) {
			// A new playlist takes on the current playback state.
			list.setPlaybackState(playerState);
		}
	}

	public String getPlaylistId() {
		return playlist != null ? playlist.getId() : "";
	}

	/**
	 * Readies the service for a screen's playlist: the session is active from now on.
	 */
	public void prepareSession() {
		active = true;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean value) {
		active = value;
	}

	public void setPlayOnReady(boolean value) {
		playOnReady = value;
	}

	public void setSingleMode(boolean value) {
		singleMode = value;
	}

	public void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	public RepeatMode getRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	public PlaybackOrder getPlaybackOrder() {
		return playlist != null ? playlist.getPlaybackOrder() : PlaybackOrder.SEQUENTIAL;
	}

	/** The empty item until a track is played. */
	public AudioItem getCurrentItem() {
		// Never null, so callers can call isSameAs or the getters on the result.
		return currentItem != null ? currentItem : AudioItem.empty();
	}

	public int getCurrentIndex() {
		return playlist != null ? playlist.getCurrentIndex() : -1;
	}

	/**
	 * The current item's name, or "" without one.
	 */
	public String getTitle() {
		return currentItem != null && currentItem.getTitle() != null ? currentItem.getTitle() : "";
	}

	public PlaybackState getPlayerState() {
		return playerState;
	}

	/**
	 * The PLAYER_TYPE that the service was last started or bound with.
	 */
	public int getPlayerType() {
		return playerType;
	}

	/**
	 * The position in milliseconds, or -1 when no track is prepared.
	 */
	public int getCurrentPosition() {
		return isPrepared() ? player.getCurrentPosition() : -1;
	}

	public int getDuration() {
		// 0 when no track is prepared; otherwise the player's own duration.
		return isPrepared() ? player.getDuration() : 0;
	}

	public boolean isPrepared() {
		return player != null && player.prepared;
	}

	public boolean isPlaying() {
		return playerState == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return playerState == PlaybackState.Paused;
	}

	public boolean isStreaming() {
		// A remote item that plays from the cache's file does not count as streaming.
		return player != null && currentItem != null && currentItem.isRemote() && !localCopy;
	}

	public boolean isPlayingLocalCopy() {
		return player != null && localCopy;
	}
}
