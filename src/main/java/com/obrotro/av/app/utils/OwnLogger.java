package com.obrotro.av.app.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * Writes one line per event to the log: the event type and its values.
 */
public class OwnLogger {

	private static final String TAG = "OwnLogger";

	public static final String LOG_TYPE_NOTIFICATION = "notification";

	public OwnLogger(String type, String[] values) {
		Log.i(TAG, type + ": " + TextUtils.join(", ", values));
	}
}
