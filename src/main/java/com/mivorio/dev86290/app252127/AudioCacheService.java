/*
 * Holds the audio cache map inside an Android service and turns start intents into cache work.
 * SAVE_CACHE and LOAD_CACHE hand the map to the saver and loader services, while DOWNLOAD and
 * DELETE handle single entries. Progress lives in the loading and saving flags and the file-name
 * fields. The receiver classes compare reply names against these fields and then clear them.
 * Switching files must save first and load second: setCacheFile puts the target in
 * pendingFileName, and the saver receiver starts that load once the save reply arrives.
 */
package com.mivorio.dev86290.app252127;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Service front for the audio cache. It forwards every CacheStore call to store and drives the
 * downloader, saver and loader services by intents. Their results come back through three
 * receivers registered in onCreate. loadedFileName holds the name of the file the store was
 * loaded from; empty means nothing is loaded yet.
 */
public class AudioCacheService extends Service implements CacheStore {
	String loadedFileName;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	/**
	 * Set by loadCache and cleared by the loader receiver on a matching reply. loadingFileName
	 * names that load; empty means none is running.
	 */
	boolean loading;
	String loadingFileName;
	/**
	 * File to load once the current save ends; empty means no switch is queued.
	 */
	String pendingFileName;
	/**
	 * Target of the CacheStore calls that check it. A LOADED reply replaces it and onDestroy sets
	 * it to null, so those calls check for null first.
	 */
	CacheStore store;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	boolean saving;
	String savingFileName;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private final Handler handler;
	/**
	 * Receives whatever is passed to addListener; it is not handed on to store.
	 */
	CacheListener listener;

	/**
	 * A map exists before onCreate, and onCreate keeps it because it is neither null nor
	 * AudioCacheMap.EMPTY.
	 */
	public AudioCacheService() {
		this.loadedFileName = "";
		this.pendingFileName = "";
		this.store = new AudioCacheMap();
		this.handler = new Handler();
	}

	/**
	 * Like the other CacheStore getters here, this forwards to store and returns a fixed default
	 * when store is null, as it is after onDestroy. Here the default is CacheItem.empty().
	 */
	@Override
	public final CacheItem getItem(String key) {
		CacheItem item;
		if (this.store != null) {
			item = this.store.getItem(key);
		} else {
			item = CacheItem.empty();
		}
		return item;
	}

	@Override
	public final String getCurrentKey() {
		String string = "";
		if (this.store != null) {
			string = this.store.getCurrentKey();
		}
		return string;
	}

	/**
	 * Unlike the put and get methods, this does not forward to store. The listener attached to
	 * store in onCreate stays in place.
	 */
	@Override
	public final void addListener(CacheListener newListener) {
		this.listener = newListener;
	}

	@Override
	public final void putInt(String key, int value) {
		if (this.store != null) {
			this.store.putInt(key, value);
		}
	}

	@Override
	public final void putIntState(String key, int value, CacheStatus status) {
		if (this.store != null) {
			this.store.putIntState(key, value, status);
		}
	}

	@Override
	public final void putState(String key, CacheStatus status) {
		if (this.store != null) {
			this.store.putState(key, status);
		}
	}

	@Override
	public final void putString(String key, String value) {
		if (this.store != null) {
			this.store.putString(key, value);
		}
	}

	/**
	 * Resends the downloader's DOWNLOADED result under the AudioCache action with the same three
	 * extras.
	 */
	final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app252127.AudioCache.broadcast"
				+ ".DOWNLOADED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev86290.app252127.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev86290.app252127.extra.TO_PATH", toPath);
		intent.putExtra("com.mivorio.dev86290.app252127.extra.AUTOPLAY", autoplay);
		this.sendBroadcast(intent);
	}

	@Override
	public final void putBoolean(String key, boolean value) {
		if (this.store != null) {
			this.store.putBoolean(key, value);
		}
	}

	/**
	 * Returns true if the file is already on disk, reported as ALREADY_IN_CACHE, or if a download
	 * was started. Returns false for a null or empty uri, a missing store, or no connection.
	 * Example: with overwrite false, a known uri whose file still exists is set READY and
	 * broadcast without any connectivity check.
	 */
	public final boolean downloadItem(String uri, boolean overwrite, boolean autoplay) {
		boolean result = false;
		if (this.store != null && uri != null && uri.length() > 0) {
			// Reuse an already downloaded file unless overwriting was requested
			if (!overwrite) {
				if (this.store.containsKey(uri)) {
					String path = this.store.getPath(uri);
					if ((new File(path)).exists()) {
						this.store.putState(uri, CacheStatus.READY);
						Intent intent = new Intent();
						intent.setAction("com.mivorio.dev86290.app252127"
								+ ".AudioCache.broadcast"
								+ ".ALREADY_IN_CACHE");
						intent.addCategory("android.intent.category.DEFAULT");
						intent.putExtra(
								"com.mivorio.dev86290.app252127.extra.FROM_URI",
								uri);
						intent.putExtra("com.mivorio.dev86290.app252127"
								+ ".extra.TO_PATH", path);
						intent.putExtra("com.mivorio.dev86290.app252127"
										+ ".extra.AUTOPLAY",
								autoplay);
						this.sendBroadcast(intent);
						result = true;
						return result;
					}
				}
			}

			// Only with a connection is the entry queued. Offline, a uri that is not already
			// cached returns false and its state is left as it was.
			if (ConnectivityChecker.isConnected()) {
				this.store.putState(uri, CacheStatus.QUEUED);
				(new File(this.store.getCurrentKey())).mkdirs();
				String title = this.store.getTitle(uri);
				this.store.putString(uri, title);
				Intent downloadIntent = new Intent(this, FileDownloader.class);
				downloadIntent.putExtra("com.mivorio.dev86290.app252127.extra.FROM_URI",
						uri);
				downloadIntent.putExtra("com.mivorio.dev86290.app252127.extra.TO_PATH",
						this.store.getPath(uri));
				downloadIntent.putExtra("com.mivorio.dev86290.app252127"
										+ ".extra.ACCEPT_HEADER",
						"audio/*");
				downloadIntent.putExtra("com.mivorio.dev86290.app252127"
								+ ".extra.AUTOPLAY", autoplay);
				// The downloader always gets OVERWRITE false. The caller's overwrite flag only
				// decides whether the reuse check above runs.
				downloadIntent.putExtra("com.mivorio.dev86290.app252127"
										+ ".extra.OVERWRITE", false);
				ArrayList<String> unacceptableTypes = new ArrayList<>();
				unacceptableTypes.add("text/html");
				downloadIntent.putStringArrayListExtra("com.mivorio.dev86290"
										+ ".app252127"
										+ ".extra.UNACCEPTABLE_MIME_TYPES",
												unacceptableTypes);
				this.startService(downloadIntent);
				result = true;
			}
		}

		return result;
	}

	/**
	 * Sends ERROR with an empty FILE and no ERROR_MESSAGE. The receivers use it when no file name
	 * or message is passed on.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app252127.AudioCache.broadcast"
				+ ".ERROR");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev86290.app252127.extra.FILE", "");
		this.sendBroadcast(intent);
	}

	/**
	 * STATUS carries the enum constant's name, so a receiver can turn it back with
	 * CacheStatus.valueOf.
	 */
	final void broadcastStatusChange(String file, CacheStatus status) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app252127.AudioCache.broadcast"
				+ ".STATUS_CHANGE");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev86290.app252127.extra.STATUS",
				status.name());
		intent.putExtra("com.mivorio.dev86290.app252127.extra.FILE", file);
		this.sendBroadcast(intent);
	}

	final void broadcastDownloading(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app252127.AudioCache.broadcast"
				+ ".DOWNLOADING");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev86290.app252127.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev86290.app252127.extra.TO_PATH", toPath);
		this.sendBroadcast(intent);
	}

	@Override
	public final boolean isPending(String key) {
		boolean pending = false;
		if (this.store != null) {
			pending = this.store.isPending(key);
		}

		return pending;
	}

	final void broadcastDeleted(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app252127.AudioCache.broadcast"
				+ ".DELETED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev86290.app252127.extra.FROM_URI", fromUri);
		intent.putExtra("com.mivorio.dev86290.app252127.extra.TO_PATH", toPath);
		this.sendBroadcast(intent);
	}

	@Override
	public final boolean containsKey(String key) {
		boolean contains = false;
		if (this.store != null) {
			contains = this.store.containsKey(key);
		}

		return contains;
	}

	@Override
	public final int getIntValue(String key) {
		int value = -1;
		if (this.store != null) {
			value = this.store.getIntValue(key);
		}

		return value;
	}

	final void broadcastErrorMessage(String file, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app252127.AudioCache.broadcast"
				+ ".ERROR");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev86290.app252127.extra.ERROR_MESSAGE",
				errorMessage);
		intent.putExtra("com.mivorio.dev86290.app252127.extra.FILE", file);
		this.sendBroadcast(intent);
	}

	@Override
	public final CacheStatus getState(String key) {
		CacheStatus status = CacheStatus.NONE;
		if (this.store != null) {
			status = this.store.getState(key);
		}
		return status;
	}

	@Override
	public final String getPath(String key) {
		String string = "";
		if (this.store != null) {
			string = this.store.getPath(key);
		}
		return string;
	}

	@Override
	public final String getUrl(String key) {
		String string = "";
		if (this.store != null) {
			string = this.store.getUrl(key);
		}
		return string;
	}

	@Override
	public final String getTitle(String key) {
		String string = "";
		if (this.store != null) {
			string = this.store.getTitle(key);
		}
		return string;
	}

	/**
	 * Starts the saver service with the whole map as a parcelable extra; the cast requires store
	 * to be an AudioCacheMap. A second request for the name already being saved is dropped. A
	 * different name starts another save and overwrites savingFileName, so the first save's reply
	 * will then be ignored.
	 */
	final void saveCache(String fileName) {
		if (fileName != null) {
			if (fileName.length() > 0) {
				if (this.store != null) {
					if (!fileName.equals(this.savingFileName)) {
						Intent intent = new Intent(this, AudioCacheSaver.class);
						intent.putExtra(
								"com.mivorio.dev86290.app252127.extra."
										+ "AUDIO_CACHE",
								(AudioCacheMap) this.store);
						intent.putExtra(
								"com.mivorio.dev86290.app252127.extra.FILENAME",
								fileName);
						saving = true;
						this.savingFileName = fileName;
						this.startService(intent);
					}
				}
			}
		}
	}

	/**
	 * Starts the loader service and records fileName as the current load, and only a LOADED reply
	 * with this name replaces store. A repeat request for the name already loading is dropped.
	 */
	final void loadCache(String fileName) {
		if (fileName != null) {
			if (fileName.length() > 0) {
				if (this.store != null) {
					if (!fileName.equals(this.loadingFileName)) {
						Intent intent = new Intent(this, AudioCacheLoader.class);
						intent.putExtra(
								"com.mivorio.dev86290.app252127.extra.FILENAME",
								fileName);
						this.loading = true;
						this.loadingFileName = fileName;
						this.startService(intent);
						// Clearing pending here keeps the saver receiver from starting this same
						// load again.
						if (fileName.equals(pendingFileName)) {
							pendingFileName = "";
						}
					}
				}
			}
		}
	}

	// Saves the current cache first; the new file is loaded once saving has finished
	public final void setCacheFile(String fileName) {
		// Example: with a.dat loaded, setCacheFile("b.dat") sets pending to b.dat and saves a.dat.
		// The SAVED, CANCELLED or ERROR reply for a.dat then loads b.dat. With nothing loaded yet,
		// b.dat loads at once. Asking again for a.dat only clears pending.
		if (fileName != null) {
			if (fileName.length() > 0) {
				if (this.loadedFileName != null) {
					if (this.loadedFileName.length() != 0) {
						if (!(fileName.equals(this.loadedFileName))) {
							this.pendingFileName = fileName;
							this.saveCache(this.loadedFileName);
						} else {
							this.pendingFileName = "";
						}
					} else {
						this.loadCache(fileName);
					}
				} else {
					this.loadCache(fileName);
				}
			}
		}
	}

	public final void cancelDownload(String uri) {
		if (this.store != null && uri != null && uri.length() > 0) {
			CacheStatus status = this.store.getState(uri);
			// Only an entry already in DOWNLOADING state gets a cancel request; QUEUED or any
			// other state is left alone.
			if (status != CacheStatus.QUEUED && status == CacheStatus.DOWNLOADING) {
				Intent intent = new Intent("com.mivorio.dev86290.app252127"
						+ ".FileDownloader.action.CANCEL");
				intent.putExtra("com.mivorio.dev86290.app252127.extra.FROM_URI",
						uri);
				this.startService(intent);
			}
		}
	}

	/**
	 * Returns true whenever the device is connected and the store knows the non-empty uri. That
	 * holds whether the file is deleted in the background, is missing, or the path is empty.
	 * Returns false otherwise, including when offline.
	 */
	public final boolean deleteItem(String uri) {
		boolean result = true;
		if (this.store != null) {
			if (uri != null) {
				if (uri.length() > 0) {
					if (ConnectivityChecker.isConnected()) {
						if (this.store.containsKey(uri)) {
							String path = this.store.getPath(uri);
							if (path != null) {
								if (path.length() > 0) {
									if ((new File(path)).exists()) {
										FileDeleteTask task = new FileDeleteTask(
												new FileDeleteCallback(this, uri,
																path));
										task.execute(new String[] {path });
									} else {
										// A known entry whose file is gone is reset at once: the
										// flag set true on DOWNLOADED goes back to false and the
										// state to READY.
										this.store.putBoolean(uri, false);
										this.store.putState(uri,
												CacheStatus.READY);
									}
								}
							}
							return result;
						}
					}
				}
			}
		}

		result = false;
		return result;
	}

	final void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app252127.AudioCache.broadcast"
				+ ".SAVED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev86290.app252127.extra.FILENAME", fileName);
		this.sendBroadcast(intent);
	}

	final void broadcastLoaded(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app252127.AudioCache.broadcast"
				+ ".LOADED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev86290.app252127.extra.FILENAME", fileName);
		this.sendBroadcast(intent);
	}

	/**
	 * Each bind returns a ServiceBinder wrapping this instance.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	/**
	 * Each receiver is registered only while its field is null, so it is not registered twice.
	 * Registering the saver or loader receiver also resets that side's busy flag and file name.
	 */
	@Override
	public void onCreate() {
		ConnectivityChecker.init(this);
		// A null or EMPTY store is replaced with a fresh map; otherwise the existing one is kept.
		if (this.store == null || this.store == AudioCacheMap.EMPTY) {
			this.store = new AudioCacheMap();
		}

		// This store gets an AudioCacheServiceListener. A map swapped in later by a LOADED reply
		// gets a CacheListenerReceiverAdapter instead.
		this.store.addListener(new AudioCacheServiceListener(this));

		if (this.downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev86290.app252127"
							+ ".FileDownloader.broadcast" + ".DOWNLOADED");
			filter.addAction("com.mivorio.dev86290.app252127"
					+ ".FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev86290.app252127"
					+ ".FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app252127"
					+ ".FileDownloader.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (this.downloaderReceiver != null) {
				this.registerAppReceiver(this.downloaderReceiver, filter);
			}
		}

		if (this.saverReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev86290.app252127"
							+ ".AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.mivorio.dev86290.app252127"
					+ ".AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app252127"
					+ ".AudioCacheSaver.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (this.saverReceiver != null) {
				this.registerAppReceiver(this.saverReceiver, filter);
				this.saving = false;
				this.savingFileName = "";
			}
		}

		if (this.loaderReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev86290.app252127"
							+ ".AudioCacheLoader.broadcast.LOADED");
			filter.addAction(
					"com.mivorio.dev86290.app252127" + ".AudioCacheLoader"
							+ ".broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app252127" + ".AudioCacheLoader"
					+ ".broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (this.loaderReceiver != null) {
				this.registerAppReceiver(this.loaderReceiver, filter);
				this.loading = false;
				this.loadingFileName = "";
			}
		}
	}

	/**
	 * The flag overload exists from TIRAMISU on, and RECEIVER_NOT_EXPORTED keeps broadcasts from
	 * other apps away from these receivers. Older versions use the overload without flags.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		// All three receivers are removed before store is set to null below, so no later reply can
		// reach a missing store.
		if (this.downloaderReceiver != null) {
			this.unregisterReceiver(this.downloaderReceiver);
			this.downloaderReceiver = null;
		}

		if (this.saverReceiver != null) {
			this.unregisterReceiver(this.saverReceiver);
			this.saverReceiver = null;
			this.saving = false;
			this.savingFileName = "";
		}

		if (this.loaderReceiver != null) {
			this.unregisterReceiver(this.loaderReceiver);
			this.loaderReceiver = null;
			this.loading = false;
			this.loadingFileName = "";
		}

		// This runs after the receivers are unregistered and savingFileName is cleared. That way
		// the final save is never skipped as a repeat, but its SAVED reply is not received here.
		// It must come before store is set to null, because saveCache does nothing without a
		// store. An empty loadedFileName saves nothing.
		this.saveCache(this.loadedFileName);
		if (this.store != null) {
			// Clears the map's listener so it stops calling back into this destroyed service.
			this.store.addListener(null);
		}

		this.store = null;
	}

	/**
	 * Returning true makes the system call onRebind when a client binds again after all clients
	 * have unbound.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}

	/**
	 * getAction is used without a null check, so every start intent must carry an action. START
	 * and SET_ITEM are accepted but do nothing here, and unknown actions are ignored.
	 * START_NOT_STICKY means a killed service is not recreated unless new start intents are
	 * pending.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (!action.equals("com.mivorio.dev86290.app252127.AudioCache.action"
				+ ".START")) {
			if (action.equals("com.mivorio.dev86290.app252127.AudioCache"
					+ ".action.SAVE_CACHE")) {
				String fileName = intent.getStringExtra("com.mivorio.dev86290.app252127"
						+ ".extra.FILENAME");
				if (fileName == null || fileName.length() == 0) {
					// Save and load fall back to the same default name, so SAVE_CACHE followed by
					// LOAD_CACHE without FILENAME reads back the same file.
					fileName = "com.mivorio.dev86290.app252127_cache.dat";
				}

				this.saveCache(fileName);
			} else if (action.equals("com.mivorio.dev86290.app252127"
					+ ".AudioCache.action.LOAD_CACHE")) {
				String fileName = intent.getStringExtra("com.mivorio.dev86290.app252127"
						+ ".extra.FILENAME");
				if (fileName == null || fileName.length() == 0) {
					fileName = "com.mivorio.dev86290.app252127_cache.dat";
				}

				this.loadCache(fileName);
			} else if (!action.equals("com.mivorio.dev86290.app252127.AudioCac"
					+ "he.action.SET_ITEM")) {
				if (action.equals("com.mivorio.dev86290.app252127.AudioCache"
						+ ".action.DOWNLOAD")) {
					String uri = intent.getStringExtra(
							"com.mivorio.dev86290.app252127.extra.FROM_URI");
					boolean overwrite = intent.getBooleanExtra("com.mivorio.dev86290"
									+ ".app252127.extra.OVERWRITE", false);
					// OVERWRITE and AUTOPLAY both default to false when the extra is absent.
					this.downloadItem(uri, overwrite, intent.getBooleanExtra(
							"com.mivorio.dev86290.app252127.extra.AUTOPLAY",
							false));
				} else if (action.equals("com.mivorio.dev86290.app252127"
						+ ".AudioCache.action.DELETE")) {
					String uri = intent.getStringExtra("com.mivorio.dev86290.app252127"
							+ ".extra.FROM_URI");
					this.deleteItem(uri);
				}
			}
		}

		return Service.START_NOT_STICKY;
	}

	/**
	 * Both the saver and loader receivers send this. A listener cannot tell from the action alone
	 * whether a save or a load was cancelled, because only FILENAME is sent.
	 */
	final void broadcastCancelled(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app252127.AudioCache.broadcast"
				+ ".CANCELLED");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev86290.app252127.extra.FILENAME", fileName);
		this.sendBroadcast(intent);
	}

	/**
	 * Uses the same ERROR action as broadcastError and broadcastErrorMessage but names the file
	 * and sends no ERROR_MESSAGE. Receivers tell the three apart only by which extras are set.
	 */
	final void broadcastFileError(String file) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app252127.AudioCache.broadcast"
				+ ".ERROR");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("com.mivorio.dev86290.app252127.extra.FILE", file);
		this.sendBroadcast(intent);
	}

}
