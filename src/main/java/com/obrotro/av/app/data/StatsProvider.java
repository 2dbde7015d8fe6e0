package com.obrotro.av.app.data;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.asksven.android.common.privateapiproxies.StatElement;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The battery monitor's statistics, from what an app may read: the activity manager, the kernel's
 * files where present and the system clocks. A source that can't be read gives an empty list.
 * Lists come unfiltered, in their source's order, whatever filter and sort the callers pass.
 */
public class StatsProvider {

	/**
	 * Kernel wakelocks: older kernels keep them in /proc (times in ns), newer ones as wakeup sources
	 * (times in ms).
	 */
	private static final String PROC_WAKELOCKS = "/proc/wakelocks";
	private static final String WAKEUP_SOURCES = "/sys/kernel/debug/wakeup_sources";
	/**
	 * "frequency time" per line, frequency in kHz, time in 10 ms units.
	 */
	private static final String CPU_TIME_IN_STATE = "/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state";

	private static StatsProvider instance;
	private final Context mCtx;

	private StatsProvider(Context ctx) {
		mCtx = ctx.getApplicationContext();
	}

	public static synchronized StatsProvider getInstance(Context ctx) {
		if (instance == null)
			instance = new StatsProvider(ctx);
		return instance;
	}

	/**
	 * Time since boot, awake time and deep sleep, from the system clocks.
	 */
	public ArrayList<StatElement> getCurrentOtherUsageStatList(boolean bFilter,
			boolean bFilterView, boolean bWidget) {
		long sinceBoot = SystemClock.elapsedRealtime();
		long awake = SystemClock.uptimeMillis();
		ArrayList<StatElement> result = new ArrayList<StatElement>();
		result.add(new StatElement("Since boot", duration(sinceBoot)));
		result.add(new StatElement("Awake", duration(awake)));
		result.add(new StatElement("Deep sleep", duration(sinceBoot - awake)));
		return result;
	}

	public ArrayList<StatElement> getCurrentNativeKernelWakelockStatList(boolean bFilter,
			int iPctType, int iSort) {
		ArrayList<StatElement> result = new ArrayList<StatElement>();
		List<String[]> rows = readColumns(PROC_WAKELOCKS);
		long unit = 1000000L;
		if (rows.isEmpty()) {
			rows = readColumns(WAKEUP_SOURCES);
			unit = 1L;
		}
		if (rows.isEmpty())
			return result;
		// the first line names the columns
		int time = Arrays.asList(rows.get(0)).indexOf("total_time");
		for (String[] row : rows.subList(1, rows.size())) {
			if (time > 0 && time < row.length)
				result.add(new StatElement(row[0].replace("\"", ""),
						duration(Long.parseLong(row[time]) / unit)));
		}
		return result;
	}

	/**
	 * Partial wakelocks are known only to the system's battery statistics, which no app may read
	 * here: the list stays empty.
	 */
	public ArrayList<StatElement> getCurrentWakelockStatList(boolean bFilter, int iPctType,
			int iSort) {
		return new ArrayList<StatElement>();
	}

	public ArrayList<StatElement> getCurrentCpuStateList(boolean bFilter) {
		ArrayList<StatElement> result = new ArrayList<StatElement>();
		for (String[] row : readColumns(CPU_TIME_IN_STATE)) {
			if (row.length >= 2)
				result.add(new StatElement(Long.parseLong(row[0]) / 1000 + " MHz",
						duration(Long.parseLong(row[1]) * 10)));
		}
		return result;
	}

	public ArrayList<StatElement> getCurrentProcessStatList(boolean bFilter, int iSort) {
		ArrayList<StatElement> result = new ArrayList<StatElement>();
		ActivityManager am = (ActivityManager) mCtx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes)
				result.add(new StatElement(process.processName, "pid " + process.pid));
		}
		return result;
	}

	private static String duration(long millis) {
		return DateUtils.formatElapsedTime(millis / 1000);
	}

	/**
	 * The file's non-empty lines split at white space; empty when the file is missing or unreadable.
	 */
	private static List<String[]> readColumns(String path) {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.trim().length() > 0)
						rows.add(line.trim().split("\\s+"));
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			rows.clear();
		}
		return rows;
	}
}
