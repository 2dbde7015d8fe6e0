// Stand-in for the Google Analytics tracker (plain stand-in: logs each hit, sends nothing).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private static final String TAG = "Tracker";
	private String screenName;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Log.i(TAG, "hit on screen " + screenName + ": " + params);
	}
}
