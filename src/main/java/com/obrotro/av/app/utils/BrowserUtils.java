package com.obrotro.av.app.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Stands in for the browser history calls of android.provider.Browser, which Android 6 took out of
 * the SDK together with the apps' access to the browser's history.
 */
public class BrowserUtils {

	private static final String TAG = BrowserUtils.class.getSimpleName();

	/**
	 * The stock browser's bookmarks table, which also holds its history rows.
	 */
	private static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");

	private static BrowserUtils instance;

	public static synchronized BrowserUtils getInstance() {
		if (instance == null)
			instance = new BrowserUtils();
		return instance;
	}

	/**
	 * Tells whether the browser holds history this app can reach: rows that were visited or are no
	 * bookmark. A browser that keeps its history to itself gives false.
	 */
	public boolean canClearHistory(ContentResolver cr) {
		Cursor cursor = null;
		try {
			cursor = cr.query(BOOKMARKS_URI, new String[] { "_id" },
					"bookmark = 0 OR visits > 0", null, null);
			return cursor != null && cursor.getCount() > 0;
		} catch (RuntimeException e) {
			Log.e(TAG, e.toString());
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Clears that history: deletes the rows that are no bookmark and resets the bookmarks' visits.
	 * Gives false when the browser refuses.
	 */
	public boolean clearHistory(ContentResolver cr) {
		try {
			cr.delete(BOOKMARKS_URI, "bookmark = 0", null);
			ContentValues values = new ContentValues();
			values.put("visits", 0);
			cr.update(BOOKMARKS_URI, values, "visits > 0", null);
			return true;
		} catch (RuntimeException e) {
			Log.e(TAG, e.toString());
			return false;
		}
	}
}
