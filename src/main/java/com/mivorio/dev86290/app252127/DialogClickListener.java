package com.mivorio.dev86290.app252127;

import android.content.DialogInterface;

/**
 * Marks the track info dialog as no longer showing when the dialog button is clicked.
 */
final class DialogClickListener implements DialogInterface.OnClickListener {
	
	final Podcast4514 podcast;

	DialogClickListener(Podcast4514 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Every button clears the flag. which is ignored.
		podcast.showingTrackInfo = false;
	}
}
