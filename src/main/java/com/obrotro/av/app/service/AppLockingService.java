/*
 * Runs one lock check per start command. It finds the package of the most recent task, clears the
 * unlocked flag of the app last locked once a different app is in front, and opens LockActivity
 * for a locked app in front. Between runs, state lives in the lock list kept by
 * JSONPreferenceHelper and in the LATEST_PKG preference.
 */
package com.obrotro.av.app.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.obrotro.av.app.LockActivity;
import com.obrotro.av.app.PLApplication;
import com.obrotro.av.app.model.AppsLockingSettings;
import com.obrotro.av.app.utils.JSONPreferenceHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppLockingService extends Service {

	private static final String TAG = AppLockingService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleStart();
		return START_STICKY;
	}
	
	void handleStart() {
		try {
			ArrayList<AppsLockingSettings> mTempSett = JSONPreferenceHelper
					.loadJsonFromPrefs();
			ActivityManager am = (ActivityManager) this
					.getApplicationContext().getSystemService(ACTIVITY_SERVICE);
			// Only the single most recent task is asked for, so the loop runs at most once.
			List<ActivityManager.RecentTaskInfo> taskInfo = am.getRecentTasks(1,
					ActivityManager.RECENT_IGNORE_UNAVAILABLE);

			for (ActivityManager.RecentTaskInfo recentInfo : taskInfo) {
				Intent i = new Intent(recentInfo.baseIntent);
				if (recentInfo.origActivity != null) {
					i.setComponent(recentInfo.origActivity);
				}
				ResolveInfo resolveInfo = this.getPackageManager()
						.resolveActivity(i, 0);
				ActivityInfo activityInfo = resolveInfo.activityInfo;
				String latestPkg = PLApplication.getStringFromPrefs("LATEST_PKG");
				// the foreground app changed: the previously unlocked app must be locked again
				if (!latestPkg.equalsIgnoreCase(activityInfo.packageName)) {
					Iterator<AppsLockingSettings> itr = mTempSett.iterator();
					while (itr.hasNext()) {
						AppsLockingSettings sett = itr.next();
						if (sett.getPackageName().equalsIgnoreCase(latestPkg)) {
							sett.setActivated(false);
							break;
						}
					}
					// The list is saved only when the foreground package changed; example:
					// LATEST_PKG "a" with "b" in front clears a's flag and writes the list back.
					JSONPreferenceHelper.saveJsonToPrefs(mTempSett);
				}
				Iterator<AppsLockingSettings> itr = mTempSett.iterator();
				while (itr.hasNext()) {
					AppsLockingSettings sett = itr.next();
					if (activityInfo.packageName.equalsIgnoreCase(sett
							.getPackageName())) {
						// The package is stored as LATEST_PKG before the lock screen opens, so the
						// next run with another app in front clears its flag; while it stays in
						// front with the flag false, each run opens LockActivity again.
						if (!sett.isActivated()) {
							Intent intent = new Intent(getApplicationContext(),
									LockActivity.class);
							PLApplication.putStringToPrefs("LATEST_PKG",
									sett.getPackageName());
							intent.putExtra("PIN", sett.getPin());
							intent.putExtra("PACKAGE_NAME", sett.getPackageName());
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							break;
						}
					}
				}
			}
		} catch(Exception e){
			// errors are ignored
		}
	}

}
