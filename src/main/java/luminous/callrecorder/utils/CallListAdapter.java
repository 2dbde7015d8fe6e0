package luminous.callrecorder.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obrotro.av.app.R;

/**
 * Rows of the recordings list. The row's more button carries its CallRec as tag for the more
 * listener.
 */
public class CallListAdapter extends ArrayAdapter<CallRec> {

	View.OnClickListener moreClickListener;

	public CallListAdapter(Context context, View.OnClickListener moreClickListener) {
		super(context, 0);
		this.moreClickListener = moreClickListener;
	}

	/**
	 * Removes the row of the call with this id.
	 */
	public void remove(int callId) {
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).callDet != null && getItem(i).callDet._id == callId) {
				remove(getItem(i));
				return;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.cr_call_row, parent, false);
		}

		CallRec callRec = getItem(position);

		((TextView) convertView.findViewById(R.id.tvCallTitle)).setText(callRec.title);
		TextView tvCallNumber = (TextView) convertView.findViewById(R.id.tvCallNumber);
		TextView tvCallDate = (TextView) convertView.findViewById(R.id.tvCallDate);
		TextView tvCallDuration = (TextView) convertView.findViewById(R.id.tvCallDuration);
		if (callRec.callDet != null) {
			tvCallNumber.setText(callRec.callDet.callNumber);
			tvCallDate.setText(Utils.format(callRec.callDet.callDate, "dd MMM yyyy hh:mm a"));
			tvCallDuration.setText(DateUtils.formatElapsedTime(callRec.callDet.callDuration));
		} else {
			tvCallNumber.setText("");
			tvCallDate.setText("");
			tvCallDuration.setText("");
		}

		View imgMore = convertView.findViewById(R.id.imgMore);
		imgMore.setTag(callRec);
		imgMore.setOnClickListener(moreClickListener);

		return convertView;
	}
}
