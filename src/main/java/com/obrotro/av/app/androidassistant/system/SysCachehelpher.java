package com.obrotro.av.app.androidassistant.system;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.storage.StorageManager;
import android.util.Log;

import com.obrotro.av.app.androidassistant.model.CacheApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the cache size of every installed app from the system's storage statistics.
 */
public class SysCachehelpher {

	/**
	 * Returns each installed app with its cache size in bytes. Apps the statistics do not know are
	 * left out.
	 */
	public static ArrayList<CacheApp> getAppLimitCacheSize(Context context) {
		ArrayList<CacheApp> apps = new ArrayList<CacheApp>();
		PackageManager pm = context.getPackageManager();
		StorageStatsManager ssm = (StorageStatsManager) context
				.getSystemService(Context.STORAGE_STATS_SERVICE);
		List<ApplicationInfo> packs = pm.getInstalledApplications(0);
		for (ApplicationInfo info : packs) {
			try {
				StorageStats stats = ssm.queryStatsForPackage(StorageManager.UUID_DEFAULT,
						info.packageName, Process.myUserHandle());
				CacheApp app = new CacheApp();
				app.setName(info.loadLabel(pm).toString());
				app.setPackagename(info.packageName);
				app.setIcon(info.loadIcon(pm));
				app.setSize(stats.getCacheBytes());
				apps.add(app);
			} catch (Exception e) {
				Log.d("SysCachehelpher", "No cache size for " + info.packageName);
			}
		}
		return apps;
	}
}
