package luminous.callrecorder.quickaction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrotro.av.app.R;

import java.util.ArrayList;

/**
 * A popup of action items shown below an anchor view. The orientation is a LinearLayout one
 * (0 horizontal, 1 vertical). A click on an item reports its position and id, then closes the
 * popup.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private Context context;
	private PopupWindow window;
	private LinearLayout track;
	private ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;

	public QuickAction(Context context, int orientation) {
		this.context = context;

		track = new LinearLayout(context);
		track.setOrientation(orientation);

		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup close it.
		window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
		window.setOutsideTouchable(true);
	}

	/**
	 * This popup draws no arrows, so there is nothing to hide.
	 */
	public void hideArrows() {
	}

	public void addActionItem(ActionItem action) {
		final int pos = actionItems.size();
		final int actionId = action.getActionId();
		actionItems.add(action);

		TextView item = new TextView(context);
		item.setText(action.getTitle());
		item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		item.setPadding(padding, padding, padding, padding);
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, actionId);
				}
				window.dismiss();
			}
		});
		track.addView(item);
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}
}
