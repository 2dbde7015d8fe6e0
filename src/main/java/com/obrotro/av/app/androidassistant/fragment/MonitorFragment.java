/*
 * onCreateView looks up the six text views once, and onResume fills them in. RAM figures come from
 * ActivityManager.MemoryInfo and storage figures from DeviceMemoryInfo, with used computed as
 * total minus free for each. The fields stay null until onCreateView has run, so onResume depends
 * on the view already existing.
 */
package com.obrotro.av.app.androidassistant.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrotro.av.app.R;
import com.obrotro.av.app.androidassistant.utility.DeviceMemoryInfo;

/**
 * The assistant's monitoring page: total, used and free RAM and internal storage, read again on
 * every resume.
 */
public class MonitorFragment extends Fragment {
	private TextView txtRamTotal, txtRamUsed, txtRamFree;
	private TextView txtRomTotal, txtRomUsed, txtRomFree;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.monitor_fragment_layout, container, false);
		txtRamTotal = (TextView) root.findViewById(R.id.txtRamTotal);
		txtRamUsed = (TextView) root.findViewById(R.id.txtRamUsed);
		txtRamFree = (TextView) root.findViewById(R.id.txtRamFree);
		txtRomTotal = (TextView) root.findViewById(R.id.txtRomTotal);
		txtRomUsed = (TextView) root.findViewById(R.id.txtRomUsed);
		txtRomFree = (TextView) root.findViewById(R.id.txtRomFree);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager) getActivity().getSystemService(
				Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(mi);
		txtRamTotal.setText("Total: " + formatMemSize(mi.totalMem, 0));
		// Used RAM is everything not reported as available; for example, totalMem of 4 GB and
		// availMem of 1.5 GB show as 2.5 GB used.
		txtRamUsed.setText("Used: " + formatMemSize(mi.totalMem - mi.availMem, 0));
		txtRamFree.setText("Free: " + formatMemSize(mi.availMem, 0));

		// The free figure counts only blocks apps may still use, so the used figure below also
		// includes any space held back for the system.
		long total = DeviceMemoryInfo.getTotalInternalMemorySize();
		long free = DeviceMemoryInfo.getAvailableInternalMemorySize();
		txtRomTotal.setText("Total: " + formatMemSize(total, 0));
		txtRomUsed.setText("Used: " + formatMemSize(total - free, 0));
		txtRomFree.setText("Free: " + formatMemSize(free, 0));
	}

	/**
	 * Same formatting as the home screen's figures: B, KB, MB with decPos decimals, GB with two.
	 */
	public static String formatMemSize(long size, int decPos) {
		// The call delegates to HomeFragment, so any change to that format changes this page and
		// the process list's memory column as well.
		return HomeFragment.formatMemSize(size, decPos);
	}
}
