/*
 * Each RestoreApp is bound to a restore_list_row view showing its icon and name. A recycled row is
 * reused when the list passes one in.
 */
package com.obrotro.av.app.androidassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotro.av.app.R;
import com.obrotro.av.app.androidassistant.model.RestoreApp;

import java.util.ArrayList;

/**
 * Backed-up APK files with icon and file name.
 */
public class RestoreListAdapter extends ArrayAdapter<RestoreApp> {

	public RestoreListAdapter(Context context, ArrayList<RestoreApp> list) {
		// Resource id 0 is enough here because getView inflates its own layout, so ArrayAdapter's
		// default text-view inflation is never used.
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is given. A reused row has both its icon
		// and its name overwritten below, so nothing from the previous item stays on screen.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.restore_list_row, parent, false);
		}
		RestoreApp app = getItem(position);
		((ImageView) convertView.findViewById(R.id.imgRestoreApp)).setImageDrawable(app.getIcon());
		((TextView) convertView.findViewById(R.id.txtRestoreName)).setText(app.getName());
		return convertView;
	}
}
