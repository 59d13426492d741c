package com.mivorio.dev86290.app252127;

import android.widget.Toast;

/**
 * Shows an error toast if there is a problem loading track info.
 */
final class TrackInfoToastRunnable implements Runnable {
	final Podcast4514 podcast;

	TrackInfoToastRunnable(Podcast4514 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public final void run() {
        // Unlike the other handlers, the task reference is not cleared and no info dialog opens.
        podcast.removeDialog(Podcast4514.TASK_WORKING_DIALOG);
        
		Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}
}
