/*
 * Static helper, never instantiated, that asks the system connectivity service about the current
 * network.
 */
package com.mivorio.dev86290.app252127;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks for the stream polls.
 */
final class NetworkUtils {

	private NetworkUtils() {
	}

	/**
	 * True when the active network is a connected wifi network.
	 */
	static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service or no active network, the value is null, and that counts as
		// not on wifi.
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
