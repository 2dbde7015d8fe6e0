/*
 * An ArrayAdapter over CacheApp that inflates cache_clear_row when no view is recycled. Each row
 * shows the app's icon, its name and its size through the platform Formatter.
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
import com.obrotro.av.app.androidassistant.model.CacheApp;

import java.util.ArrayList;

/**
 * Apps with icon, name and cache size.
 */
public class CacheClearAdapter extends ArrayAdapter<CacheApp> {

	public CacheClearAdapter(Context context, ArrayList<CacheApp> list) {
		// The resource id 0 is ignored because getView builds every row from cache_clear_row.
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.cache_clear_row, parent, false);
		}
		// All three views of a recycled row are rewritten, so no value from a previous position
		// stays visible.
		CacheApp app = getItem(position);
		((ImageView) convertView.findViewById(R.id.imgCacheApp)).setImageDrawable(app.getIcon());
		((TextView) convertView.findViewById(R.id.txtCacheAppName)).setText(app.getName());
		((TextView) convertView.findViewById(R.id.txtCacheSize)).setText(
				Formatter.formatFileSize(getContext(), app.getSize()));
		return convertView;
	}
}
