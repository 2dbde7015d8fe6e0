// Stand-in for the AV engine's network helper (small working replacement: asks the connectivity service).
package com.cyroza.engine.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/** The ConnectivityManager type of the connected active network, or -1 when offline. */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		if (info == null || !info.isConnected())
			return -1;
		return info.getType();
	}
}
