/*
 * Passes replies from the cache saver service back into the owning AudioCacheService. For SAVED,
 * CANCELLED and ERROR it acts only when the FILENAME extra equals service.savingFileName. It then
 * rebroadcasts the result and clears the saving flag and name. In all three cases it then starts
 * loading service.pendingFileName if one is queued. This completes setCacheFile, which saves the
 * current file first and records the file to switch to as pending.
 */
package com.mivorio.dev86290.app252127;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String fileName;
		if ("com.mivorio.dev86290.app252127.AudioCacheSaver.broadcast.SAVED"
				.equals(action)) {
			fileName = intent.getStringExtra("com.mivorio.dev86290.app252127.extra"
					+ ".FILENAME");
			if (fileName != null) {
				// A reply naming any file other than the save now in progress is ignored.
				if (fileName.equals(this.service.savingFileName)) {
					this.service.broadcastSaved(fileName);
					this.service.saving = false;
					this.service.savingFileName = "";
					// The queued load runs whether the save succeeded, was cancelled or failed, so
					// a file switch still goes ahead.
					if (this.service.pendingFileName != null) {
						if (this.service.pendingFileName.length() > 0) {
							this.service.loadCache(this.service.pendingFileName);
							// loadCache clears pendingFileName itself only when it starts a load.
							// This line also clears it when loadCache skipped the name because
							// that file is already loading.
							this.service.pendingFileName = "";
						}
					}
				}
			}
		} else {
			if ("com.mivorio.dev86290.app252127.AudioCacheSaver.broadcast.CANCELLED"
					.equals(action)) {
				fileName = intent.getStringExtra("com.mivorio.dev86290.app252127"
						+ ".extra.FILENAME");
				if (fileName != null) {
					if (fileName.equals(this.service.savingFileName)) {
						this.service.broadcastCancelled(fileName);
						this.service.saving = false;
						this.service.savingFileName = "";
						if (this.service.pendingFileName != null) {
							if (this.service.pendingFileName.length() > 0) {
								this.service.loadCache(this.service.pendingFileName);
								this.service.pendingFileName = "";
							}
						}
					}
				}
			} else if ("com.mivorio.dev86290.app252127.AudioCacheSaver.broadcast.ERROR"
					.equals(action)) {
				fileName = intent.getStringExtra("com.mivorio.dev86290.app252127.extra.FILENAME");
				if (fileName != null) {
					if (fileName.equals(this.service.savingFileName)) {
						this.service.broadcastError();
						this.service.saving = false;
						this.service.savingFileName = "";
						if (this.service.pendingFileName != null) {
							if (this.service.pendingFileName.length() > 0) {
								this.service.loadCache(this.service.pendingFileName);
								this.service.pendingFileName = "";
							}
						}
					}
				}
			}
		}
	}
}
