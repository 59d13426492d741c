package com.mivorio.dev86290.app252127;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}

	/**
	 * Results are applied only for a non-empty uri that the store still reports as pending, so
	 * replies for unknown or settled entries are ignored. store is used directly; onDestroy
	 * unregisters this receiver before the store is cleared.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app252127.FileDownloader.broadcast.DOWNLOADING"
					.equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev86290.app252127"
						+ ".extra.FROM_URI");
			if (uri != null) {
				if (uri.length() > 0) {
					if (this.service.store.isPending(uri)) {
						String toPath = intent.getStringExtra("com.mivorio.dev86290"
								+ ".app252127.extra.TO_PATH");
						this.service.store.putState(uri, CacheStatus.DOWNLOADING);
						this.service.broadcastDownloading(uri, toPath);
					}
				}
			}
		}

		// Checked apart from DOWNLOADING. A DOWNLOADING action also reaches the else branch below
		// but matches neither of its actions.
		if ("com.mivorio.dev86290.app252127.FileDownloader.broadcast.DOWNLOADED"
						.equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev86290.app252127.extra"
						+ ".FROM_URI");
			if (uri != null) {
				if (uri.length() > 0) {
					if (this.service.store.isPending(uri)) {
						String toPath = intent.getStringExtra("com.mivorio.dev86290"
							+ ".app252127.extra.TO_PATH");
						// Sets the downloaded flag that deleteItem clears when the file is found
						// missing.
						this.service.store.putBoolean(uri, true);
						this.service.store.putState(uri, CacheStatus.DOWNLOADED);
						boolean autoplay = intent.getBooleanExtra(
								"com.mivorio.dev86290.app252127.extra.AUTOPLAY",
								false);
						this.service.broadcastDownloaded(uri, toPath, autoplay);
					}
				}
			}
		} else {
			String uri;
			if ("com.mivorio.dev86290.app252127.FileDownloader.broadcast.CANCELLED"
							.equals(action)) {
				uri = intent.getStringExtra(
						"com.mivorio.dev86290.app252127.extra.FROM_URI");
				if (uri != null) {
					if (uri.length() > 0) {
						if (this.service.store.isPending(uri)) {
							// Cancellation only changes the entry's state; no broadcast is sent
							// from here.
							this.service.store.putState(uri, CacheStatus.CANCELLED);
						}
					}
				}
			} else if ("com.mivorio.dev86290.app252127.FileDownloader.broadcast.ERROR"
							.equals(action)) {
				uri = intent.getStringExtra(
						"com.mivorio.dev86290.app252127.extra.FROM_URI");
				if (uri != null) {
					if (uri.length() > 0) {
						if (this.service.store.isPending(uri)) {
							this.service.store.putState(uri, CacheStatus.ERROR);
							String errorMessage = intent.getStringExtra(
								"com.mivorio.dev86290.app252127.extra."
										+ "ERROR_MESSAGE");
							if (errorMessage != null && errorMessage.length() > 0) {
								// The downloader's message goes out with the uri in the FILE extra
								// of the ERROR broadcast. Without a message, a plain ERROR with an
								// empty FILE is sent.
								this.service.broadcastErrorMessage(uri, errorMessage);
							} else {
								this.service.broadcastError();
							}
						}
					}
				}
			}
		}

	}
}
