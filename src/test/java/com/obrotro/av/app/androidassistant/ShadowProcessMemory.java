package com.obrotro.av.app.androidassistant;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric's activity manager answers no per-process memory; this one answers the PSS (in kB)
 * a test or the start (AppRunner) gives each pid, and 0 for the others.
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {
	public static final Map<Integer, Integer> PSS_KB = new HashMap<Integer, Integer>();

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			Integer kb = PSS_KB.get(pids[i]);
			infos[i].otherPss = kb == null ? 0 : kb;
		}
		return infos;
	}

	@Resetter
	public static void reset() {
		ShadowActivityManager.reset();
		PSS_KB.clear();
	}
}
