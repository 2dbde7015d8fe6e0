package com.obrotro.av.app.androidassistant.process;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * The installed apps, read once, to look up which app runs a process.
 */
public class PackagesInfo {
	private List<ApplicationInfo> appList;

	public PackagesInfo(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		appList = pm.getInstalledApplications(0);
	}

	/**
	 * Returns the app whose process name is name, or null when no installed app runs it.
	 */
	public ApplicationInfo getInfo(String name) {
		if (name == null)
			return null;
		for (ApplicationInfo appinfo : appList) {
			if (name.equals(appinfo.processName))
				return appinfo;
		}
		return null;
	}
}
