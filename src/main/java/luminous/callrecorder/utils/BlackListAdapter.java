package luminous.callrecorder.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of the black list: the contact's name (or the number) over the number.
 */
public class BlackListAdapter extends ArrayAdapter<BlackList> {

	public BlackListAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		}

		BlackList blackList = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(blackList.name != null ? blackList.name : blackList.number);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(blackList.number);

		return convertView;
	}
}
