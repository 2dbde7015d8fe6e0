/*
 * An ArrayAdapter over PInfo that inflates apps_list_row only when no recycled view is given. It
 * fills the icon, the app name and a details line from each item.
 */
package com.obrotro.av.app.androidassistant.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotro.av.app.R;
import com.obrotro.av.app.androidassistant.apps.PInfo;

import java.util.ArrayList;

/**
 * Installed apps with icon, name, version and APK size, for the uninstall and backup lists.
 */
public class AppsListAdapter extends ArrayAdapter<PInfo> {

	public AppsListAdapter(Context context, ArrayList<PInfo> list) {
		// The resource id 0 is never used, because getView inflates its own row layout instead of
		// ArrayAdapter's default text view.
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.apps_list_row, parent, false);
		}
		// The details line reads Version, then the version name, a dash and the size from getMem
		// formatted by the platform Formatter.
		PInfo info = getItem(position);
		((ImageView) convertView.findViewById(R.id.imgApp)).setImageDrawable(info.getIcon());
		((TextView) convertView.findViewById(R.id.txtAppName)).setText(info.getAppName());
		((TextView) convertView.findViewById(R.id.txtAppDetails)).setText("Version "
				+ info.getVersionName() + " - " + Formatter.formatFileSize(getContext(), info.getMem()));
		return convertView;
	}
}
