/*
 * Shows RAM and internal-storage usage as text and animated pie charts, and routes four buttons to
 * tabs of the host activity. onCreateView binds the views and creates the handler.
 * onActivityCreated reads total RAM once from /proc/meminfo and draws the first RAM reading.
 * onResume starts a loop on the handler that refreshes RAM every five seconds and redraws storage
 * once, and onPause cancels that loop. The shared field totalMemory is the divisor for every RAM
 * refresh, so it must be read before the first refresh.
 */
package com.obrotro.av.app.androidassistant.fragment;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;
import com.obrotro.av.app.NewMenuActivity;
import com.obrotro.av.app.R;
import com.obrotro.av.app.adapter.DrawlerModel;
import com.obrotro.av.app.androidassistant.utility.DeviceMemoryInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class HomeFragment extends Fragment implements View.OnClickListener {
	private String tag = "HomeFragment";
	private TextView txtFree = null, txtTotal = null, txtUsed = null,
			txtPorcentUsed = null;
	private TextView txtROMFree = null, txtROMTotal = null, txtROMUsed = null,
			txtROMPorcentUsed = null;
	private Handler ramhandler = null;
	private PieGraph ramGraph = null, romGraph = null;
	/**
	 * totalMemory holds bytes; it is set once in onActivityCreated and reused by every timer
	 * refresh.
	 */
	private long beforeMemory, totalMemory, aftermemory;
	private DecimalFormat nf;
	private ArrayList<String> pList = null;
	private ProgressDialog dialog;
	private int processesKilled;
	private int cacheFreed;
	private int ramFeed;

	private Menu mMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * Re-posts itself after each refresh, so RAM is redrawn every 5000 ms until onPause removes
	 * it.
	 */
	private Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			// Refresh update the RAM used .
			updateMemoryStatus();
			// Posting the same instance keeps one identifiable pending callback, which lets
			// removeCallbacks(timerRunnable) in onPause cancel the loop.
			ramhandler.postDelayed(timerRunnable, 5000);

		}
	};

	private Runnable updater = new Runnable() {
		public void run() {
			UpdateCPUText();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mRoot = inflater.inflate(R.layout.fragment_home, container, false);

		// RAM GRAPH RELATED CODE .
		ramGraph = (PieGraph) mRoot.findViewById(R.id.ramGraph);
		txtUsed = (TextView) mRoot.findViewById(R.id.txtUsed);
		txtFree = (TextView) mRoot.findViewById(R.id.txtFree);
		txtTotal = (TextView) mRoot.findViewById(R.id.txtTotal);
		txtPorcentUsed = (TextView) mRoot.findViewById(R.id.txtPorcUsed);

		// ROM GRAPH RELATED CODE .
		romGraph = (PieGraph) mRoot.findViewById(R.id.romGraph);
		txtROMUsed = (TextView) mRoot.findViewById(R.id.txtROMUsed);
		txtROMFree = (TextView) mRoot.findViewById(R.id.txtROMFree);
		txtROMTotal = (TextView) mRoot.findViewById(R.id.txtROMTotal);
		txtROMPorcentUsed = (TextView) mRoot.findViewById(R.id.txtROMPorcUsed);

		Button batteryOptButton = (Button) mRoot
				.findViewById(R.id.homeBatteryOptBtn);
		batteryOptButton.setOnClickListener(this);

		Button oneClickOptionsButton = (Button) mRoot
				.findViewById(R.id.homeOneClickOptionsBtn);
		oneClickOptionsButton.setOnClickListener(this);

		Button supportButton = (Button) mRoot.findViewById(R.id.homeSupportBtn);
		supportButton.setOnClickListener(this);

		Button anInterface = (Button) mRoot
				.findViewById(R.id.homeViewThreatsBtn);
		anInterface.setOnClickListener(this);

		pList = new ArrayList<String>();
		nf = new DecimalFormat("0.0");
		// Created here on the main thread, so the posted runnables run on the UI thread and may
		// touch the views directly.
		ramhandler = new Handler();
		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must come before updateMemoryStatus, which divides by totalMemory.
		totalMemory = getTotalMemory();
		updateMemoryStatus();

	}

	private void updateMemoryStatus() {

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		long availableMem = mi.availMem;
		// Truncated free percentage, e.g. 1.5 GB free of 3 GB gives 50. When it is 0 (under 1%
		// free) the whole update is skipped, leaving the previous text and graph in place.
		int porcfree = (int) ((float) mi.availMem / (float) totalMemory * 100);
		if (porcfree != 0) {
			String strFree = formatMemSize(availableMem, 0);
			txtFree.setText("Free: " + strFree);
			String strTotal = formatMemSize(totalMemory, 0);
			txtTotal.setText("Total: " + strTotal);
			long used = (totalMemory - availableMem);
			String strUsed = formatMemSize(used, 0);
			// Rounded independently of porcfree, so the two need not sum to 100: 33.6% free gives
			// porcfree 33 but porcused round(66.4) = 66.
			int porcused = Math.round((1 - mi.availMem
					/ (float) totalMemory) * 100);
			String strPorc = String.valueOf(porcused).concat(
					getString(R.string.home_porcused));
			txtPorcentUsed.setText(strPorc);
			txtUsed.setText(strUsed + "/" + strTotal);
			setupRamGraphic(porcfree, totalMemory, mi.availMem);

		}
	}

	/**
	 * Used RAM (total minus free) and free RAM become the two slice goals. Removing slices first
	 * stops each 5-second refresh from adding more slices to the chart.
	 */
	private void setupRamGraphic(int porcfree, float total, float free) {

		ramGraph.removeSlices();
		PieSlice slice = new PieSlice();
		PieSlice slice2 = new PieSlice();
		slice.setTitle("RAM Level 1");
		slice.setColor(getResources().getColor(R.color.white));
		slice.setGoalValue(total - free);
		ramGraph.addSlice(slice);
		slice2.setTitle("RAM Level 2");
		slice2.setColor(getResources().getColor(R.color.accent_color_green));
		slice2.setGoalValue(free);
		ramGraph.addSlice(slice2);
		ramGraph.setDuration(10000);

		ramGraph.setInterpolator(new AccelerateDecelerateInterpolator());
		ramGraph.animateToGoalValues();

	}

	/**
	 * Picks the unit by comparing against 1024, 1024² and 1024³. decPos sets the decimals for KB
	 * and MB only, while GB always gets two. For example, 1536 with decPos 0 gives "2 KB" because
	 * %.0f rounds half up, and 3221225472 gives "3.00 GB". String.format uses the default locale,
	 * so the decimal separator may be a comma.
	 */
	public static String formatMemSize(long size, int decPos) {
		if (1024L > size)
			return String.valueOf(size) + " B";
		else if (1024L * 1024 > size)
			return String.format("%." + decPos + "f",
					size / 1024f) + " KB";
		else if (1024L * 1024 * 1024 > size)
			return String.format("%." + decPos + "f",
					size / (1024f * 1024f)) + " MB";
		else {
			return String.format("%.2f",
					size / (1024f * 1024 * 1024)) + " GB";
		}

	}

	/**
	 * Reads the first two lines of /proc/meminfo behind a leading "tag" token. After splitting on
	 * whitespace, the tokens are tag, MemTotal:, value, kB, MemFree:, value, kB, so index 2 is
	 * total and index 5 is free, both in kB. On IOException the result stays 0.
	 */
	private long getTotalMemory() {
		String path = "/proc/meminfo";// 系统内存信息文件
		String line = "tag";
		long initial_memory = 0;
		String lines = "tag";

		try {
			FileReader localFileReader = new FileReader(path);
			BufferedReader localBufferedReader = new BufferedReader(
					localFileReader, 8192);
			for (int x = 0; x < 2; x++) {
				line = localBufferedReader.readLine();
				lines = lines + " " + line;
			}

			String[] tokens = lines.split("\\s+");// 将多个空格作为正则表达式进行分割

			for (String num : tokens) {
				Log.i(lines, num + "\t");
			}
			initial_memory = Integer.valueOf(tokens[2]).intValue();// 获得系统总内存，单位是KB，乘以1024转换为Byte
			long free_memory = Integer.valueOf(tokens[5]).intValue();

			Log.d("MEM", "FREE " + free_memory / 1024 + " MB");
			Log.d("MEM", "INIT " + initial_memory * 1024 + " MB");
			localBufferedReader.close();

		} catch (IOException localIOException) {
		}
		// Converts kB to bytes in long arithmetic, e.g. 3923456 kB becomes 4017618944 bytes.
		return initial_memory * 1024;// 返回Byte为单位的内存大小
	}

	@Override
	public void onResume() {
		super.onResume();
		updater.run();
		// A zero delay queues the first refresh on the handler instead of running it inside
		// onResume.
		ramhandler.postDelayed(timerRunnable, 0);
		setupRomGraphic();
	}

	/**
	 * The DeviceMemoryInfo sizes are passed to Formatter.formatFileSize, which expects bytes. The
	 * same values then drive the used-percentage text and the pie slices.
	 */
	private void setupRomGraphic() {
		String total = Formatter.formatFileSize(getActivity(),
				DeviceMemoryInfo.getTotalInternalMemorySize());
		String free = Formatter.formatFileSize(getActivity(),
				DeviceMemoryInfo.getAvailableInternalMemorySize());
		String used = Formatter.formatFileSize(getActivity(),
				DeviceMemoryInfo.getUsedInternalMemorySize());
		txtROMTotal.setText("Total: " + total);
		txtROMFree.setText("Free: " + free);
		txtROMUsed.setText(used + "/" + total);

		float freeMemory = DeviceMemoryInfo.getAvailableInternalMemorySize();
		float totalMemory = DeviceMemoryInfo.getTotalInternalMemorySize();
		float usedMemory = DeviceMemoryInfo.getUsedInternalMemorySize();

		// Used percentage from the free/total ratio, e.g. 8 GB free of 32 GB gives round(75) = 75.
		int porcused = Math.round((1 - freeMemory / totalMemory) * 100);
		String strPorc = String.valueOf(porcused).concat(
				getString(R.string.home_porcRomused));
		txtROMPorcentUsed.setText(strPorc);

		romGraph.removeSlices();
		PieSlice slice = new PieSlice();
		PieSlice slice2 = new PieSlice();
		slice.setTitle("Total");
		slice.setColor(getResources().getColor(R.color.accent_color_green));
		// Explicit start values for the animation, so each redraw animates from these fixed points
		// toward the byte-sized goals.
		slice.setOldValue(0);
		slice.setGoalValue(usedMemory);
		romGraph.addSlice(slice);
		slice2.setTitle("Free");
		slice2.setColor(getResources().getColor(R.color.white));
		slice2.setOldValue(100);
		slice2.setGoalValue(freeMemory);

		romGraph.addSlice(slice2);
		romGraph.setDuration(8000);

		romGraph.setInterpolator(new AccelerateDecelerateInterpolator());
		romGraph.animateToGoalValues();

		String[] locationDiskPath = DeviceMemoryInfo.getStorageDirectories();
		for (int i = 0; i < locationDiskPath.length; i++) {
			// Empty paths and paths that do not exist on disk are skipped.
			if (!TextUtils.isEmpty(locationDiskPath[i])) {
				File dataDir;
				dataDir = new File(locationDiskPath[i]);

				if (!dataDir.exists()) {
					continue;
				}
				if (dataDir.length() > 0) {
				}

			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels the pending refresh so no RAM updates run while the fragment is paused; onResume
		// restarts the loop.
		ramhandler.removeCallbacks(timerRunnable);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private void UpdateCPUText() {
	}

	@Override
	public void onClick(View v) {
		// The cast requires the host to be NewMenuActivity, otherwise a ClassCastException is
		// thrown on click. Each button id maps to a drawer type and an index passed to selectTab,
		// and any other id is ignored.
		NewMenuActivity act = (NewMenuActivity) getActivity();
		int id = v.getId();
		if (id == R.id.homeBatteryOptBtn) {
			act.selectTab(DrawlerModel.Type.OPTIMIZE, 5);
		} else if (id == R.id.homeSupportBtn) {
			act.selectTab(DrawlerModel.Type.WIPE_HISTORY, 7);
		} else if (id == R.id.homeOneClickOptionsBtn) {
			act.selectTab(DrawlerModel.Type.ASSISTANT, 4);
		} else if (id == R.id.homeViewThreatsBtn) {
			act.selectTab(DrawlerModel.Type.VIEW_THREATS, 3);
		}

	}

}
