/*
 * Each row binds a TaskInfo: its icon, its title, its memory formatted through MonitorFragment,
 * and a check box that reads and writes the item's checked flag. Selections therefore live in the
 * TaskInfo objects, not in the recycled views.
 */
package com.obrotro.av.app.androidassistant.process;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotro.av.app.R;
import com.obrotro.av.app.androidassistant.fragment.MonitorFragment;

import java.util.ArrayList;

/**
 * Process rows with icon, name, memory and a check box that marks the row for kill-selected.
 */
public class ProcessListAdapter extends ArrayAdapter<TaskInfo> {

	public ProcessListAdapter(Context context, ArrayList<TaskInfo> list) {
		// Resource id 0 is enough because getView inflates process_list_row itself.
		super(context, 0, list);
	}

	/**
	 * The holder caches the row's four views on its tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		ImageView img;
		TextView txtName, txtMem;
		CheckBox chk;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.process_list_row, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.imgProcess);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtProcessName);
			holder.txtMem = (TextView) convertView.findViewById(R.id.txtProcessMem);
			holder.chk = (CheckBox) convertView.findViewById(R.id.chkProcess);
			convertView.setTag(holder);
		} else {
			// A recycled row always comes from this adapter's own inflation, so its tag already
			// holds a ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}

		// The item is final so the new listener writes to the item this row shows now. Each bind
		// replaces the previous listener.
		final TaskInfo info = getItem(position);
		holder.img.setImageDrawable(info.getIcon());
		holder.txtName.setText(info.getTitle());
		holder.txtMem.setText(MonitorFragment.formatMemSize(info.getMem(), 0));
		// The listener is cleared first so binding a recycled row does not change the previous item.
		holder.chk.setOnCheckedChangeListener(null);
		holder.chk.setChecked(info.isChceked());
		holder.chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// Only the item's flag changes. The list is not redrawn, since the box already
				// shows the new state.
				info.setChceked(checked);
			}
		});
		return convertView;
	}
}
