/*
 * Passes replies from the cache loader service back into the owning AudioCacheService. It handles
 * LOADED, CANCELLED and ERROR, each keyed by a FILENAME extra, and acts only when that name equals
 * service.loadingFileName, so replies for any other load are dropped. On LOADED it swaps
 * service.store for the map carried in the intent, attaches a listener and rebroadcasts. All three
 * handled cases end by clearing service.loading and service.loadingFileName.
 */
package com.mivorio.dev86290.app252127;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	/**
	 * Owning service; its package-visible fields are read and written here directly.
	 */
	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String fileName;
		if ("com.mivorio.dev86290.app252127.AudioCacheLoader.broadcast.LOADED"
				.equals(action)) {
			fileName = intent.getStringExtra("com.mivorio.dev86290.app252127.extra"
						+ ".FILENAME");
			if (fileName != null) {
				// A different name means this reply belongs to a load that is no longer current,
				// so nothing changes.
				if (fileName.equals(this.service.loadingFileName)) {
					this.service.loadedFileName = fileName;
					this.service.store = (AudioCacheMap) intent
							.getParcelableExtra("com.mivorio.dev86290.app252127"
										+ ".extra.AUDIO_CACHE");
					// The loaded file may also be the queued target. Clearing pendingFileName then
					// stops the saver receiver from loading it a second time.
					if (fileName.equals(this.service.pendingFileName)) {
						this.service.pendingFileName = "";
					}

					// The map from the intent replaces the previous store, so it needs its own
					// listener to report cache changes.
					this.service.store.addListener(
							new CacheListenerReceiverAdapter(this));
					this.service.broadcastLoaded(fileName);
					this.service.loading = false;
					this.service.loadingFileName = "";
				}
			}
		} else {
			if ("com.mivorio.dev86290.app252127.AudioCacheLoader.broadcast.CANCELLED"
					.equals(action)) {
				fileName = intent.getStringExtra("com.mivorio.dev86290.app252127"
							+ ".extra.FILENAME");
				if (fileName != null) {
					if (fileName.equals(this.service.loadingFileName)) {
						this.service.broadcastCancelled(fileName);
						this.service.loading = false;
						this.service.loadingFileName = "";
					}
				}
			} else if ("com.mivorio.dev86290.app252127.AudioCacheLoader.broadcast.ERROR"
					.equals(action)) {
				fileName = intent.getStringExtra("com.mivorio.dev86290.app252127"
							+ ".extra.FILENAME");
				if (fileName != null) {
					if (fileName.equals(this.service.loadingFileName)) {
						this.service.broadcastError();
						this.service.loading = false;
						this.service.loadingFileName = "";
					}
				}
			}
		}

	}
}
