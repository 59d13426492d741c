package com.mivorio.dev86290.app252127;

/**
 * Interface definition for a class that wants to receive notifications of cache changes
 */
public interface CacheListener {

	/**
	 * Called with the key and its new status each time that key's status changes.
	 */
	void onStateChanged(String key, CacheStatus newStatus);

}
