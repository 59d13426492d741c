/*
 * Shows file download progress, cancellation and failure for the episode a Podcast4514_Episode
 * currently displays, ignoring broadcasts whose FROM_URI is missing, empty or names another track.
 * Progress updates rewrite the status line and feed the byte counts, converted to a common unit,
 * into the download ProgressBar; cancel and error hide that bar. Each handled event ends with
 * updateDownloadMenu so the download, cancel and delete menu items follow the new state.
 */
package com.mivorio.dev86290.app252127;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4514_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast4514_Episode episode;

	public Podcast4514_Episode$FileDownloaderReceiver(Podcast4514_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app252127.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252127.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUri())) {
					long progressBytes = intent.getLongExtra("com.mivorio.dev86290.app252127.extra.PROGRESS_BYTES", 0L);
					long totalBytes = intent.getLongExtra("com.mivorio.dev86290.app252127.extra.TOTAL_BYTES", 0L);
					// A total of 0, the default when the extra is missing, means the size is
					// unknown: only the amount received so far is shown and the bar is left
					// untouched, so no ratio against zero is formed.
					if (totalBytes > 0L) {
						episode.setStatusMessage("Downloading " + TimeFormat.formatProgress(progressBytes, totalBytes, episode.getString(R.string.progress_size_format_string)));
						// Both byte counts pass through the same conversion so the bar's max and
						// progress share one scale and fit its int values.
						int downloadProgress = TimeFormat.toProgressUnits(progressBytes);
						int downloadTotal = TimeFormat.toProgressUnits(totalBytes);
						if (episode.downloadProgress == null) {
							episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
						}
						if (episode.downloadProgress != null) {
							episode.downloadProgress.setMax(downloadTotal);
							episode.downloadProgress.setProgress(downloadProgress);
							// The bar hides itself once progress reaches the total, e.g. 5 of 5
							// units, and stays visible below that.
							episode.downloadProgress.setVisibility(downloadProgress < downloadTotal ?
									View.VISIBLE : View.GONE);
						}
					} else {
						episode.setStatusMessage("Downloading " + TimeFormat.formatSize(progressBytes, "%.1f %s"));
					}
					episode.updateDownloadMenu();
				}
			}
		} else if ("com.mivorio.dev86290.app252127.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252127.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUri())) {
					episode.setStatusText(CacheStatus.CANCELLED);
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateDownloadMenu();
				}
			}
		} else if ("com.mivorio.dev86290.app252127.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252127.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentUri())) {
					String message = intent.getStringExtra("com.mivorio.dev86290.app252127.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0) {
						// A non-empty message is shown after "Error: "; otherwise the generic
						// ERROR label is used. The bar is hidden in both cases.
						episode.setStatusMessage("Error: " + message);
					} else {
						episode.setStatusText(CacheStatus.ERROR);
					}
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateDownloadMenu();
				}
			}
		}
	}
}
