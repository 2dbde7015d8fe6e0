/*
 * Plain holder whose setters fill in an installed app's details and whose getters read them back,
 * with no logic or checks of its own.
 */
package com.obrotro.av.app.androidassistant.apps;

import android.graphics.drawable.Drawable;

/**
 * An installed app as AppInfo lists it: name, package, version, icon and APK size in bytes.
 */
public class PInfo {
	private String appName;
	/**
	 * The accessors for pName keep the getpName and setpName spelling, so callers must use those
	 * exact names.
	 */
	private String pName;
	private String versionName;
	private int versionCode;
	private Drawable icon;
	/**
	 * mem is a long, so an APK size above Integer.MAX_VALUE bytes (about 2 GB) still fits.
	 */
	private long mem;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getpName() {
		return pName;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public long getMem() {
		return mem;
	}

	public void setMem(long mem) {
		this.mem = mem;
	}
}
