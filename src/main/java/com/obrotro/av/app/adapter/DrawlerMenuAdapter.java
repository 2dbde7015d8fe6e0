/*
 * Renders each DrawlerModel of a list as a drawer row with an icon and a title. Rows are recycled
 * through a holder kept in the view tag, so the title and icon views are looked up only when a row
 * is first inflated. Entries of type VIEW_VIRUSES get their whole title coloured yellow; every
 * other type gets plain text.
 */
package com.obrotro.av.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotro.av.app.R;

import java.util.ArrayList;

public class DrawlerMenuAdapter extends ArrayAdapter<DrawlerModel> {
	private final Context mContext;
	private final int mLayoutRes;
	private ArrayList<DrawlerModel> mList;
	private final LayoutInflater mInflater;

	public DrawlerMenuAdapter(Context context, int layoutResourceId,
			ArrayList<DrawlerModel> data) {
		super(context, layoutResourceId, data);
		mContext = context;
		mLayoutRes = layoutResourceId;
		mList = data;
		mInflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		DrawlerListItem holder = null;
		// A null convertView means no row is free for reuse, so one is inflated and its child
		// views are cached in the tag. Otherwise the holder cached earlier is reused.
		if (row == null) {
			holder = new DrawlerListItem();
			// Passing the parent with attachToRoot false gives the row layout params from the
			// parent without adding the row to it; the ListView adds it itself.
			row = mInflater.inflate(mLayoutRes, parent, false);
			holder.title = (TextView) row.findViewById(R.id.drawer_title);
			holder.icon = (ImageView) row.findViewById(R.id.drawer_icon);
			row.setTag(holder);
		} else {
			holder = (DrawlerListItem) row.getTag();
		}
		
		ImageView image = (ImageView)row.findViewById(R.id.imageView);
		
		DrawlerModel item = mList.get(position);
		
		if(item.getType() == DrawlerModel.Type.VIEW_VIRUSES){
			SpannableString spannable = new SpannableString(item.getTitle());
			// The span runs from 0 to the title's length, so the whole title is yellow.
			spannable.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, item.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        holder.title.setText(spannable);
		}else{
	        holder.title.setText(item.getTitle());
		}
      
        holder.icon.setImageResource(item.getIcon());
		
		return row;
	}
	
	
	/**
	 * Caches the title and icon views of one inflated row, so rebinding a recycled row needs no
	 * view search.
	 */
	static class DrawlerListItem {
		TextView title;
		ImageView icon;	
	}
}
