package luminous.callrecorder.utils;

import android.util.Log;

/**
 * Log helper of the call recorder screens.
 */
public class Debug {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
