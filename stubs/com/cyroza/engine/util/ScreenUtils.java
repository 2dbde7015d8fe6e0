// Stand-in for the AV engine's screen helper (small working replacement: reads the display size).
package com.cyroza.engine.util;

import android.content.Context;

public class ScreenUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
