/*
 * Asks the package manager, through a reflective freeStorageAndNotify call, to free cache storage,
 * and gets the outcome through a callback. A one-permit fair semaphore runs requests one at a
 * time. clearCache takes the permit before the call, and the permit comes back either from the
 * observer when the system reports completion or from clearCache itself when the call fails, so a
 * second clearCache blocks until the first finishes.
 */
package com.obrotro.av.app.androidassistant.system;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Semaphore;

public class SysCacheCleanHelpher {
	/**
	 * Set from the observer callback, so it holds the result of the most recent completed request
	 * and may change on another thread.
	 */
	public static boolean success = false;
	/**
	 * Passed as the size argument of freeStorageAndNotify.
	 */
	private static final long CACHE_APP = Long.MAX_VALUE;
    private static CachePackageDataObserver mClearCacheObserver;
    private static final Semaphore codeSizeSemaphore = new Semaphore(1, true);

    private static class CachePackageDataObserver extends IPackageDataObserver.Stub {
        public void onRemoveCompleted(String packageName, boolean succeeded) {
            Log.d("CLEAN", "Success");
            success = succeeded;
            codeSizeSemaphore.release();
        }
    }
	
	public static void clearCache(Context context) {
        if (mClearCacheObserver == null) {
            mClearCacheObserver = new CachePackageDataObserver();
        }
        PackageManager mPM = context.getPackageManager();
        Class<?>[] classes = new Class[] { Long.TYPE, IPackageDataObserver.class };
        try {
			codeSizeSemaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace(System.err);
		}
        try {
			Method localMethod = mPM.getClass().getMethod("freeStorageAndNotify",
					classes);
			try {
                localMethod.invoke(mPM, new Object[] { CACHE_APP, mClearCacheObserver });
            } catch (IllegalArgumentException e) {
				e.printStackTrace();
				codeSizeSemaphore.release();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				codeSizeSemaphore.release();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				codeSizeSemaphore.release();
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			// The observer will never be called, so free the permit here
			codeSizeSemaphore.release();
		}
    }
}
