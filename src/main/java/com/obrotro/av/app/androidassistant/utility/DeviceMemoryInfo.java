package com.obrotro.av.app.androidassistant.utility;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * Sizes of the internal storage in bytes, and the storage folders of the device.
 */
public class DeviceMemoryInfo {

	private Context mContext;

	public DeviceMemoryInfo(Context context) {
		mContext = context;
	}

	private static StatFs getInternalStat() {
		return new StatFs(Environment.getDataDirectory().getPath());
	}

	public static long getTotalInternalMemorySize() {
		StatFs stat = getInternalStat();
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	/**
	 * Bytes that apps may still use.
	 */
	public static long getAvailableInternalMemorySize() {
		StatFs stat = getInternalStat();
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/**
	 * Used bytes: the total less what apps may still use.
	 */
	public static long getUsedInternalMemorySize() {
		return getTotalInternalMemorySize() - getAvailableInternalMemorySize();
	}

	/**
	 * The folders that hold the device's storage: the primary external storage.
	 */
	public static String[] getStorageDirectories() {
		return new String[] { Environment.getExternalStorageDirectory().getPath() };
	}
}
