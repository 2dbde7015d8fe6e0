package com.obrotro.av.app.androidassistant.utility;

import android.os.Environment;

/**
 * State of the primary external storage.
 */
public class ExternalStorage {

	/**
	 * True when the external storage is mounted for reading and writing.
	 */
	public static boolean isWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
