/*
 * StreamTitleTask calls it from onPostExecute, on the main thread.
 */
package com.mivorio.dev86290.app252127;

/**
 * Receives the title and the url that a stream announces in its metadata; either may be empty.
 */
interface StreamTitleListener {

	void onStreamTitle(String title, String url);
}
