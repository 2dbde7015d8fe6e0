// Stand-in for the Facebook app events logger (plain stand-in: logs each event, sends nothing).
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

	private static final String TAG = "AppEventsLogger";

	private AppEventsLogger() {
	}

	public static void activateApp(Context context, String applicationId) {
		Log.i(TAG, "activateApp " + applicationId);
	}

	/**
	 * The context is ignored here, unlike the Facebook SDK, which ties each logger to the app it
	 * identifies.
	 */
	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName, Bundle parameters) {
		Log.i(TAG, "logEvent " + eventName + " " + parameters);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
		Log.i(TAG, "logPurchase " + purchaseAmount + " " + currency + " " + parameters);
	}
}
