/*
 * An ArrayAdapter over TaskInfo that inflates battery_usage_row for each new view. It fills the
 * icon, the title and a memory figure formatted by MonitorFragment.formatMemSize with 0 as its
 * second argument.
 */
package com.obrotro.av.app.androidassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.implments.SwipeItemMangerImpl;
import com.obrotro.av.app.R;
import com.obrotro.av.app.androidassistant.fragment.MonitorFragment;
import com.obrotro.av.app.androidassistant.process.TaskInfo;

import java.util.ArrayList;

/**
 * Running processes with icon, name and memory.
 */
public class BatteryUsageAdapter extends ArrayAdapter<TaskInfo> {
	/**
	 * This is Multiple until setMode is called with another value.
	 */
	private SwipeItemMangerImpl.Mode mode = SwipeItemMangerImpl.Mode.Multiple;

	/**
	 * The resource id 0 is not used, since getView inflates battery_usage_row itself.
	 */
	public BatteryUsageAdapter(Context context, ArrayList<TaskInfo> list) {
		super(context, 0, list);
	}

	/**
	 * How many swiped rows may be open at once.
	 */
	public void setMode(SwipeItemMangerImpl.Mode mode) {
		this.mode = mode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled row is available. Otherwise the old row's three
		// views are overwritten for the new position, so nothing from the earlier process stays
		// visible.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.battery_usage_row, parent, false);
		}
		TaskInfo info = getItem(position);
		((ImageView) convertView.findViewById(R.id.imgBatteryApp)).setImageDrawable(info.getIcon());
		((TextView) convertView.findViewById(R.id.txtBatteryAppName)).setText(info.getTitle());
		((TextView) convertView.findViewById(R.id.txtBatteryAppMem)).setText(
				MonitorFragment.formatMemSize(info.getMem(), 0));
		return convertView;
	}
}
