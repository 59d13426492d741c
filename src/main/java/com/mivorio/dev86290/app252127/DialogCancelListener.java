package com.mivorio.dev86290.app252127;

import android.content.DialogInterface;

/**
 * Marks the track info dialog as no longer showing when the dialog is cancelled.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final Podcast4514 podcast;

	DialogCancelListener(Podcast4514 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling clears the same flag as the button, so both exits reset it.
		podcast.showingTrackInfo = false;
	}
}
