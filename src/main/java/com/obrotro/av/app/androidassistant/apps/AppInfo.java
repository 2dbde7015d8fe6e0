/*
 * Lists installed non-system packages as PInfo records with label, package name, version name and
 * code, icon, and the byte size of each package's public source file, using a PackageManager taken
 * once from the application context.
 */
package com.obrotro.av.app.androidassistant.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppInfo {
	
	 private PackageManager pm = null;
	
	
	 public AppInfo(Context context) {
		 this.pm = context.getApplicationContext().getPackageManager();
	 }
	 
	private ArrayList<PInfo> getPackages() {
		return getInstalledApps(false);
	}

	public ArrayList<PInfo> getInstalledApps(boolean getSystemPackage) {
		ArrayList<PInfo> res = new ArrayList<PInfo>();
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			// Skip system applications
			if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0){
				continue;
			}
				
			// Also drops the package with this exact name, ignoring case.
			if(p.packageName.equalsIgnoreCase("com.obrotro.av.app.androidasistant"))
				continue;
			PInfo newInfo = new PInfo();
			newInfo.setAppName(p.applicationInfo.loadLabel(pm).toString());
			newInfo.setpName(p.packageName);
			newInfo.setVersionName(p.versionName);
			newInfo.setVersionCode(p.versionCode);
			newInfo.setIcon(p.applicationInfo.loadIcon(pm));
			// publicSourceDir is the APK path, so the size is the APK length in bytes; File.length
			// gives 0 if the file can't be read.
			File f  = new File(p.applicationInfo.publicSourceDir);
			newInfo.setMem(f.length());
			
			res.add(newInfo);
		}
		return res;
	}

}
