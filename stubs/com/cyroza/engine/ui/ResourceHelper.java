// Stand-in for the AV engine's resource helper (small working replacement: looks resource ids up by name in
// the app's package; 0 when there is none).
package com.cyroza.engine.ui;

import android.content.Context;

public class ResourceHelper {

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getStringId(Context context, String name) {
		return getId(context, name, "string");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getStyleId(Context context, String name) {
		return getId(context, name, "style");
	}

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
