package com.obrotro.av.app.androidassistant.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * One running process with the app it belongs to, its memory in bytes and whether it is checked
 * for killing.
 */
public class TaskInfo {
	private ActivityManager.RunningAppProcessInfo runinfo;
	private ApplicationInfo appinfo;
	private PackageManager pm;
	private String title;
	private Drawable icon;
	private int mem;
	private boolean chceked;

	/**
	 * Reads the process's total PSS, in bytes, as its starting memory figure.
	 */
	public TaskInfo(Context context, ActivityManager.RunningAppProcessInfo runinfo) {
		this.runinfo = runinfo;
		this.pm = context.getPackageManager();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		android.os.Debug.MemoryInfo[] memInfo = am
				.getProcessMemoryInfo(new int[] { runinfo.pid });
		if (memInfo != null && memInfo.length > 0)
			mem = memInfo[0].getTotalPss() * 1024;
	}

	/**
	 * Finds the app that runs this process and takes its label and icon.
	 */
	public void getAppInfo(PackagesInfo pInfo) {
		appinfo = pInfo.getInfo(runinfo.processName);
		if (appinfo != null) {
			title = appinfo.loadLabel(pm).toString();
			icon = appinfo.loadIcon(pm);
		}
	}

	/**
	 * Only processes of an installed app are listed; getAppInfo must run first.
	 */
	public boolean isGoodProcess() {
		return appinfo != null;
	}

	public String getPackageName() {
		return appinfo.packageName;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public int getMem() {
		return mem;
	}

	public void setMem(int mem) {
		this.mem = mem;
	}

	public boolean isChceked() {
		return chceked;
	}

	public void setChceked(boolean chceked) {
		this.chceked = chceked;
	}
}
