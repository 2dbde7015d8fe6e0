/*
 * Returns true only when ConnectivityManager reports an active network that is connected.
 */
package com.obrotro.av.app.androidassistant.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity lookups.
 */
public class NetworkManager {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isInternetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which makes the result
		// false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
