// Stand-in for the Mobile App Tracker attribution client (plain stand-in: logs sessions and events).
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MobileAppTracker {

	private static final String TAG = "MobileAppTracker";
	private static MobileAppTracker instance;

	private MobileAppTracker() {
	}

	public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
		return getInstance();
	}

	public static synchronized MobileAppTracker getInstance() {
		if (instance == null)
			instance = new MobileAppTracker();
		return instance;
	}

	public void setReferralSources(Activity activity) {
		Log.i(TAG, "setReferralSources " + activity.getClass().getSimpleName());
	}

	public void measureSession() {
		Log.i(TAG, "measureSession");
	}

	public void measureEvent(MATEvent event) {
		Log.i(TAG, "measureEvent " + event.getEventName());
	}
}
