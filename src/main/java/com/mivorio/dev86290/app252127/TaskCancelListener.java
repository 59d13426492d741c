package com.mivorio.dev86290.app252127;

import android.content.DialogInterface;

/**
 * Cancels the track info task and hides the progress dialog
 * when progress is cancelled by the user.
 */
final class TaskCancelListener implements DialogInterface.OnCancelListener {
	final Podcast4514 podcast;

	TaskCancelListener(Podcast4514 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (podcast.infoTask != null) {
			podcast.infoTask.cancel(true);
			podcast.clearTrackInfoStreams();
			podcast.clearTrackInfoAsyncTask();
			podcast.removeDialog(Podcast4514.TASK_WORKING_DIALOG);
		}
	}
}
