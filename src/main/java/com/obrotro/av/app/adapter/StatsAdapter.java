/*
 * Feeds a ListView one row per StatElement, using the platform simple_list_item_2 layout with the
 * name in text1 and the data in text2. A row view handed back by the list is reused rather than
 * inflated again.
 */
package com.obrotro.av.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.asksven.android.common.privateapiproxies.StatElement;

import java.util.ArrayList;

/**
 * One row per statistic: its name above its value. A list that could not be loaded shows no rows.
 */
public class StatsAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<StatElement> mStats;

	public StatsAdapter(Context context, ArrayList<StatElement> stats) {
		mContext = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		mStats = stats != null ? stats : new ArrayList<StatElement>();
	}

	@Override
	public int getCount() {
		return mStats.size();
	}

	@Override
	public StatElement getItem(int position) {
		return mStats.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, and hasStableIds keeps BaseAdapter's default of false.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(mContext).inflate(
					android.R.layout.simple_list_item_2, parent, false);
		StatElement stat = getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(stat.getName());
		((TextView) row.findViewById(android.R.id.text2)).setText(stat.getData());
		return row;
	}
}
