/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread.
 * Each request records its progress as a CacheState through setStatus, which keeps it in a field
 * and in shared preferences. Each request ends by sending a result or error broadcast. The static
 * helpers read the stored state, so other components can ask whether work is in progress without
 * reaching the service. A cancel request is handled on the main thread in onStartCommand while a
 * request may still be running, which is why the shared fields are volatile.
 */
package com.mivorio.dev86290.app252127;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/** Loads, saves and expands playlists in the background and reports
	the results through broadcasts.
*/

public class Podcast4514_PlaylistManager extends IntentService {

	/**
	 * Preferences file holding the single "STATUS" key, which setStatus writes and getStatus
	 * reads.
	 */
	public static final String SHARED_PREFS_NAME = "com.mivorio.dev86290.app252127.Podcast4514.PlaylistManager";

	/**
	 * Used when a load intent has no EXTRA_FIELD_MAX_AGE; AlarmManager.INTERVAL_DAY is 86,400,000
	 * ms.
	 */
	private static final long DEFAULT_CACHE_MAX_AGE 
			= AlarmManager.INTERVAL_DAY;

	/**
	 * Carries EXTRA_FIELD_STATUS with the current CacheState name, plus the file name and/or
	 * playlist id when they are known.
	 */
	public static final String BROADCAST_ERROR
			= "com.mivorio.dev86290.app252127.Podcast4514.PlaylistManager.broadcast.ERROR";

	public static final String BROADCAST_PLAYLIST_EXPANDED
			= "com.mivorio.dev86290.app252127.Podcast4514.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	public static final String BROADCAST_PLAYLIST_LOADED
			= "com.mivorio.dev86290.app252127.Podcast4514.PlaylistManager.broadcast.PLAYLIST_LOADED";

	/**
	 * Sent when a load ends without a playlist; its status extra tells why, for example STALE or
	 * NOT_FOUND.
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED
			= "com.mivorio.dev86290.app252127.Podcast4514.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	public static final String BROADCAST_PLAYLIST_SAVED
			= "com.mivorio.dev86290.app252127.Podcast4514.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * The status extra holds a CacheState name, so a receiver can turn it back into the constant
	 * with CacheState.valueOf.
	 */
	public static final String EXTRA_FIELD_STATUS
			= "com.mivorio.dev86290.app252127.PlaylistManager.extra.STATUS";

	public static final String EXTRA_FIELD_FILENAME
			= "com.mivorio.dev86290.app252127.PlaylistManager.extra.FILENAME";

	public static final String EXTRA_FIELD_PLAYLIST
			= "com.mivorio.dev86290.app252127.PlaylistManager.extra.PLAYLIST";

	public static final String EXTRA_FIELD_PLAYLIST_ID
			= "com.mivorio.dev86290.app252127.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * These four extras name string-array resources that the expand action reads; a missing extra
	 * becomes resource id 0.
	 */
	public static final String EXTRA_FIELD_FILES_RES_ID
			= "com.mivorio.dev86290.app252127.PlaylistManager.extra.FILES_RES_ID";

	public static final String EXTRA_FIELD_TITLES_RES_ID
			= "com.mivorio.dev86290.app252127.PlaylistManager.extra.TITLES_RES_ID";

	public static final String EXTRA_FIELD_DESCRIPTIONS_RES_ID
			= "com.mivorio.dev86290.app252127.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_FIELD_TRACK_TYPES_RES_ID
			= "com.mivorio.dev86290.app252127.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_FIELD_SAVE_AFTER_EXPANDING 
			= "com.mivorio.dev86290.app252127.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Maximum cache age in milliseconds; zero or a negative value turns off the staleness check in
	 * loadPlaylist.
	 */
	public static final String EXTRA_FIELD_MAX_AGE
			= "com.mivorio.dev86290.app252127.PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String ACTION_LOAD 
			= "com.mivorio.dev86290.app252127.Podcast4514.PlaylistManager.action.LOAD";

	public static final String ACTION_SAVE 
			= "com.mivorio.dev86290.app252127.Podcast4514.PlaylistManager.action.SAVE";

	public static final String ACTION_EXPAND 
			= "com.mivorio.dev86290.app252127.Podcast4514.PlaylistManager.action.EXPAND";

	public static final String ACTION_CANCEL 
			= "com.mivorio.dev86290.app252127.Podcast4514.PlaylistManager.action.CANCEL";

	/**
	 * In-memory copy of the last state set. broadcastError and the not-loaded broadcast read it,
	 * so setStatus must run before they do.
	 */
	private volatile CacheState status = CacheState.UNKNOWN;

	/**
	 * Replaced by every load and save. Also written from the main thread by onStartCommand and
	 * onDestroy, which mark it cancelled.
	 */
	private volatile   PlaylistCache 	cache 		= null;
	
	/**
	 * Assigned only by the expand action and kept afterwards, so a later load also checks whether
	 * that expander was cancelled.
	 */
	private volatile PlaylistExpander expander	= null;

	/**
	 * Only ever set to true here, so once a cancel arrives it stays set for this service instance.
	 * Later loads and expands on the same instance then report cancellation.
	 */
	private volatile boolean cancelled;

	/**
	 * Gives the worker thread its name.
	 */
	public Podcast4514_PlaylistManager() {
		super("Podcast4514_PlaylistManager");
	}

	/**
	 * Reads fileName into a new cache. Returns null when the cache is busy or in error, when the
	 * data is stale, when the file is missing, or when reading fails. Example: with maxCacheAge
	 * 86,400,000 and a cache written 90,000,000 ms ago, age exceeds the limit, so the status
	 * becomes STALE and null is returned.
	 */
	private Playlist loadPlaylist(final String fileName, long maxCacheAge){

		Playlist playlist = null;

		cache = new PlaylistCache();
		if(cache != null){
			try {
				// The time is taken before the read, so age is measured from the start of the
				// request.
				long timestamp = System.currentTimeMillis(), age;

				cache.load(this, fileName);

				// This path leaves the status at LOADING. The caller treats a still-busy cache as
				// a cancellation.
				if(cache.isBusy() || cache.state == TaskState.ERROR){
					playlist = null;
				} else {

				// A negative age means the stored timestamp is later than now. When the check is
				// enabled, it is treated as stale like an age that is too large.
				age = timestamp - cache.timestamp;

				// assume that cache.timestamp was initialised to System.currentTimeMillis() within the past maxCacheAge milliseconds, if not ignore it!
				if(maxCacheAge > 0 && (age < 0 || age > maxCacheAge)){
					setStatus(CacheState.STALE);
					playlist = null;
				} else {
					playlist = new Playlist(cache, this);
					setStatus(CacheState.FRESH);
				}
				
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to report NOT_FOUND instead of ERROR_LOADING.
				playlist = null;
				setStatus(CacheState.NOT_FOUND);
			} catch (IOException e) {
				playlist = null;
				e.printStackTrace();
				setStatus(CacheState.ERROR_LOADING);
			}

		}

		return playlist;
	}
	
	/**
	 * Accepts only a non-null playlist and a non-empty name. It writes the playlist to an
	 * app-private file, replacing any earlier contents. On success it returns early after the
	 * SAVED broadcast. Bad arguments and IOExceptions fall through to ERROR_SAVING and an error
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String fileName){
		DataOutputStream dataStream = null;

		if(playlist != null && fileName != null && !"".equals(fileName)){
			setStatus(CacheState.SAVING);
		
			cache = new PlaylistCache(playlist);

			try {
				if(cache != null){
					// Tracking the write state lets onDestroy tell a save in progress from one
					// that is finished.
					cache.state = TaskState.RUNNING;
					try {
						dataStream = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, Context.MODE_PRIVATE)));
						cache.write(dataStream);
						cache.state = TaskState.DONE;
					} catch (IOException e) {
						cache.state = TaskState.ERROR;
						// Rethrown after marking the error, so the finally block still closes the
						// stream and the outer catch reaches the error path.
						throw e;
					} finally {
						// The nested finally runs close even when flush throws. An IOException
						// from flush also ends in ERROR_SAVING.
						if(dataStream != null){
							try {
								dataStream.flush();
							} finally {
								dataStream.close();
							}
						}
					}

					setStatus(CacheState.SAVED);
					
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FIELD_FILENAME, fileName);

					sendBroadcast(broadcastIntent);
				}
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// invalid arguments or a failed write end up here
		setStatus(CacheState.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * commit() writes synchronously, so the static queries see the new state as soon as this
	 * returns.
	 */
	private void setStatus(CacheState state){
		status = state;
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

		if(prefs != null){
			SharedPreferences.Editor editor = prefs.edit();

			if(editor != null){
				editor.putString("STATUS", state.name());
				editor.commit();
			}

		}
	}

	private void broadcastError(String fileName, String playlistId){
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FIELD_STATUS, status.name());
		if(fileName != null){
			broadcastIntent.putExtra(EXTRA_FIELD_FILENAME, fileName);
		}
		if(playlistId != null){
			broadcastIntent.putExtra(EXTRA_FIELD_PLAYLIST_ID, playlistId);
		}

		sendBroadcast(broadcastIntent);

	}

	/**
	 * The static queries read the stored state, not the field, so they work from any context
	 * without a service instance.
	 */
	static boolean isExpanding(ContextWrapper ctxWrapper){
			boolean result = false;

			CacheState theState = getStatus(ctxWrapper);

			if(theState == CacheState.EXPANDING){
				result = true;
			}

			return result;
		}

	static boolean isLoadingOrExpanding(ContextWrapper ctxWrapper){
			boolean result = false;
			CacheState theState = getStatus(ctxWrapper);

			if(theState == CacheState.LOADING || theState == CacheState.EXPANDING){
				result = true;
			}

			return result;
		}

	static boolean isSavingOrExpanding(ContextWrapper ctxWrapper){
			boolean result = false;

			CacheState theState = getStatus(ctxWrapper);

			if(theState == CacheState.SAVING || theState == CacheState.EXPANDING){
				result = true;
			}

			return result;
		}

	/**
	 * Returns UNKNOWN when the key is absent. valueOf throws IllegalArgumentException if the
	 * stored text matches no constant.
	 */
	private static CacheState getStatus(ContextWrapper ctxWrapper){
		SharedPreferences prefs = ctxWrapper.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		CacheState theState = CacheState.UNKNOWN;

		if(prefs != null && prefs.contains("STATUS")){
			theState = CacheState.valueOf(prefs.getString("STATUS", CacheState.UNKNOWN.name()));
		}

		return theState;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs on the main thread, so a cancel takes effect while onHandleIntent is busy. Every intent
	 * still goes to super, so CANCEL is also queued and reaches onHandleIntent as a no-op.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {

            if (intent != null) {
                    final String action = intent.getAction();
                    if (ACTION_CANCEL.equals(action)) {
                    	cancelled = true;
                    	
                    	if(cache != null){
                    		cache.state = TaskState.CANCELLED;
                    	}
                    	
                    	if(expander != null){
                    		expander.cancel();
                    	}
                    	
                        stopSelf();
                    }
            }
            return super.onStartCommand(intent, flags, startId);
    }

	@Override
	public void onDestroy() {
		
		// A save in progress is left alone. Only a load or an expansion that is pending or running
		// is cancelled on shutdown.
		if(!(status == CacheState.SAVING) 
				&& cache != null && (cache.state == TaskState.PENDING || cache.state == TaskState.RUNNING)){
			cache.state = TaskState.CANCELLED;
		}
		
		if(expander != null && (expander.isRunning() || expander.isPending())){
			expander.cancel();
		}
			
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Dispatches by action. Intents are handled one at a time, so loads, saves and expansions
		// in this service never overlap.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Set first, so isLoadingOrExpanding reports true for the whole request.
				setStatus(CacheState.LOADING);
				final String fileName 
						= intent.getStringExtra(EXTRA_FIELD_FILENAME);
				final long maxCacheAge 
						= intent.getLongExtra(EXTRA_FIELD_MAX_AGE, DEFAULT_CACHE_MAX_AGE);
				Playlist playlist = null;
				Intent broadcastIntent;

				if(fileName != null && !"".equals(fileName)){
					playlist = loadPlaylist(fileName, maxCacheAge);

					// Cancellation is checked first. Otherwise a null playlist is reported with
					// whatever status loadPlaylist left behind: STALE, NOT_FOUND, ERROR_LOADING,
					// or still LOADING for a cache error.
					if(cancelled 
							|| (cache != null && cache.isBusy()) 
							|| (expander != null && expander.isCancelled())){
						setStatus(CacheState.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if(playlist == null){
						broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_FIELD_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FIELD_FILENAME, fileName);

						sendBroadcast(broadcastIntent);
					} else if(playlist != null){
						broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_FIELD_PLAYLIST, playlist);
						broadcastIntent.putExtra(EXTRA_FIELD_FILENAME, fileName);

						sendBroadcast(broadcastIntent);
					}
				} else {
					setStatus(CacheState.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if(ACTION_EXPAND.equals(action)){
				setStatus(CacheState.EXPANDING);

				Playlist playlist;
				Intent broadcastIntent;
				String playlistId;
				int filesResID;
				int titlesResID;
				int descriptionsResID;
				int trackTypesResID;
				String requestedFilename;
				boolean saveAfterExpanding = false;
				Resources resources;

				// Expanding needs a Playlist parcelable; without one the error broadcast carries
				// neither a file name nor an id.
				playlist = intent.getParcelableExtra(EXTRA_FIELD_PLAYLIST);

				if(playlist != null){
					playlistId = playlist.getId();
					filesResID = intent.getIntExtra(EXTRA_FIELD_FILES_RES_ID, 0);
					titlesResID = intent.getIntExtra(EXTRA_FIELD_TITLES_RES_ID, 0);
					descriptionsResID = intent.getIntExtra(EXTRA_FIELD_DESCRIPTIONS_RES_ID, 0);
					trackTypesResID = intent.getIntExtra(EXTRA_FIELD_TRACK_TYPES_RES_ID, 0);

					// The save flag is read only when the name isn't empty. savePlaylist still
					// rejects a null or empty name and reports ERROR_SAVING.
					requestedFilename = intent.getStringExtra(EXTRA_FIELD_FILENAME);
					if(!"".equals(requestedFilename)){
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_FIELD_SAVE_AFTER_EXPANDING, false);
					}

					if(cancelled){
						setStatus(CacheState.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					} else {
						if(playlist != null){
							resources = getResources();
							
							if(resources != null){
								// Kept in the field so that a cancel from the main thread can
								// reach the expander while build runs.
								expander 
										= new PlaylistExpander(playlist.getId(), playlist.getTitle());
								
								if(expander != null){
									String[] filenamesArray
											= resources.getStringArray(filesResID);
									String[] titlesArray
											= resources.getStringArray(titlesResID);
									String[] descriptionsArray
											= resources.getStringArray(descriptionsResID);
									String[] trackTypesArray
											= resources.getStringArray(trackTypesResID);

									// The expanded playlist is built from the original's id,
									// title, name, source, description and duration, together with
									// the four resource arrays.
									playlist = expander.withName(playlist.getName())
											.withUrl(playlist.getSource())
											.withImage(playlist.getDescription())
											.withDuration(playlist.getDuration())
											.withStrings(filenamesArray, titlesArray, descriptionsArray, trackTypesArray).build();
								} else {
									playlist = null;
								}
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
	
					// The expander is checked before the result, so a cancelled build reports
					// CANCELLED_EXPANDING even if it returned a playlist. playlistId was saved
					// earlier so the error still names it.
					if(expander != null && expander.isCancelled()){
						setStatus(CacheState.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);

					} else if(playlist != null){
						setStatus(CacheState.EXPANDED);
						
						if(playlist != null){

							broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_FIELD_PLAYLIST, playlist);
							broadcastIntent.putExtra(EXTRA_FIELD_PLAYLIST_ID, playlist.getId());

							sendBroadcast(broadcastIntent);
						}

						// The save runs after the EXPANDED broadcast, so receivers get the
						// playlist before the SAVED or error broadcast.
						if(saveAfterExpanding){
							savePlaylist(playlist, requestedFilename);
						}
					} else {
						setStatus(CacheState.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(CacheState.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if(ACTION_SAVE.equals(action)){
				// Set here as well, so the state is SAVING even when savePlaylist rejects its
				// arguments without setting it.
				setStatus(CacheState.SAVING);
				
				Playlist playlist;
				String fileName;
				
				playlist = intent.getParcelableExtra(EXTRA_FIELD_PLAYLIST);
				fileName = intent.getStringExtra(EXTRA_FIELD_FILENAME);
				
				// savePlaylist sets setStatus(CacheState.SAVING);
				savePlaylist(playlist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
}
