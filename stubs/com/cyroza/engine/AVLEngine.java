// Stand-in for the AV engine (small working replacement). A scan walks the installed packages on its own
// thread and reads each one's APK file (and, for a zip, each entry in it) for the EICAR anti-virus test
// string; a stop ends it between files. There is no update server: the check answers "no newer version"
// (the app's avl_not_update text) and the update ends with result 0.
package com.cyroza.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.cyroza.engine.ui.ResourceHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AVLEngine {

	/** The name a detection is reported under. */
	public static final String EICAR_NAME = "EICAR-Test-File";

	private static final String TAG = "AVLEngine";
	private static final byte[] EICAR = ("X5O!P%@AP[4\\PZX54(P^)7CC)7}$" + "EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*").getBytes();
	private static final int[] EICAR_BORDER = border(EICAR);

	private static Context appContext;
	private static AtomicBoolean currentStop;
	private static volatile int updateProgress;

	private AVLEngine() {
	}

	public static void Init(Context context) {
		appContext = context.getApplicationContext();
	}

	/** Scans the packages that are not part of the system image. */
	public static void FastScan(Context context, AVLScanListener listener) {
		scan(context, listener, false);
	}

	/** Scans every installed package. */
	public static void DeepScan(Context context, AVLScanListener listener) {
		scan(context, listener, true);
	}

	/** Ends the running scan before its next file. */
	public static synchronized void StopScan(Context context) {
		if (currentStop != null)
			currentStop.set(true);
	}

	public static void CheckUpdate(AVLUpdateCheckCallBack callback) {
		callback.UpdateCheckStart();
		callback.UpdateCheckEnd(notUpdateText());
	}

	public static void Update(AVLUpdateCallback callback) {
		updateProgress = 0;
		callback.UpdateStart();
		updateProgress = 100;
		callback.UpdateEnd(0);
	}

	/** Nothing is ever downloading, so there is nothing to stop. */
	public static void StopUpdate() {
		Log.i(TAG, "StopUpdate: no update is running");
	}

	/** Percent done of the last update. */
	public static int GetUpdateProgress() {
		return updateProgress;
	}

	public static String GetVirusDatabaseVersion() {
		return "1.0";
	}

	public static String GetEngineVersion() {
		return "1.0";
	}

	private static String notUpdateText() {
		if (appContext != null) {
			int id = ResourceHelper.getStringId(appContext, "avl_not_update");
			if (id != 0)
				return appContext.getString(id);
		}
		return "avl_not_update";
	}

	private static synchronized void scan(Context context, final AVLScanListener listener, final boolean deep) {
		if (currentStop != null)
			currentStop.set(true);
		final AtomicBoolean stop = new AtomicBoolean();
		currentStop = stop;
		final List<PackageInfo> installed = context.getPackageManager().getInstalledPackages(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.ScanStart();
				List<PackageInfo> packages = new ArrayList<PackageInfo>();
				for (PackageInfo p : installed) {
					if (deep || p.applicationInfo == null || (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
						packages.add(p);
				}
				listener.ScanCount(packages.size());
				int found = 0;
				for (PackageInfo p : packages) {
					if (stop.get()) {
						listener.ScanStop();
						break;
					}
					String path = p.applicationInfo != null ? p.applicationInfo.sourceDir : null;
					listener.ScanSingleIng(path);
					listener.ScanSingleIngEX(p.packageName, path);
					if (path != null && holdsEicar(new File(path))) {
						found++;
						Log.i(TAG, EICAR_NAME + " in " + p.packageName + " " + path);
						listener.ScanSingleEnd(found, EICAR_NAME, path);
					}
				}
				listener.ScanFinished();
			}
		}, "AVLEngine-scan").start();
	}

	/** Reads the file, then each entry when it is a zip; an unreadable file counts as clean. */
	static boolean holdsEicar(File file) {
		if (!file.isFile())
			return false;
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(file));
			try {
				if (holdsEicar(in))
					return true;
			} finally {
				in.close();
			}
			ZipFile zip;
			try {
				zip = new ZipFile(file);
			} catch (IOException notZip) {
				return false;
			}
			try {
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					InputStream entry = zip.getInputStream(entries.nextElement());
					try {
						if (holdsEicar(entry))
							return true;
					} finally {
						entry.close();
					}
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "could not read " + file + ": " + e.getMessage());
		}
		return false;
	}

	/** Looks for the EICAR bytes anywhere in the stream (Knuth-Morris-Pratt, so overlaps are not missed). */
	private static boolean holdsEicar(InputStream in) throws IOException {
		int matched = 0;
		int b;
		while ((b = in.read()) != -1) {
			while (matched > 0 && b != (EICAR[matched] & 0xff))
				matched = EICAR_BORDER[matched - 1];
			if (b == (EICAR[matched] & 0xff))
				matched++;
			if (matched == EICAR.length)
				return true;
		}
		return false;
	}

	/** EICAR_BORDER[i]: length of the longest proper prefix of EICAR[0..i] that is also its suffix. */
	private static int[] border(byte[] pattern) {
		int[] border = new int[pattern.length];
		int k = 0;
		for (int i = 1; i < pattern.length; i++) {
			while (k > 0 && pattern[i] != pattern[k])
				k = border[k - 1];
			if (pattern[i] == pattern[k])
				k++;
			border[i] = k;
		}
		return border;
	}
}
