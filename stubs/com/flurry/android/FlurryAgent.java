// Stand-in for the Flurry analytics agent (plain stand-in: logs the session start and end).
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i("FlurryAgent", "onStartSession");
	}

	public static void onEndSession(Context context) {
		Log.i("FlurryAgent", "onEndSession");
	}
}
