/*
 * Shows the list of recorded calls and the actions on each one. Recordings are loaded with
 * Utils.getRecCallList on a background thread. On the UI thread the list or an empty-state text is
 * shown, a local "app_update" broadcast is sent and the spinning refresh icon is stopped. Tapping
 * a row opens CallDetailActivity with the record as JSON under "call_details". Each row's "more"
 * view carries its CallRec as its tag and opens a popup with Delete and Share. Delete asks first,
 * then removes the file and the row. Share sends the file to an app the user picks.
 */
package luminous.callrecorder;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obrotro.av.app.R;

import java.io.File;
import java.util.ArrayList;

import luminous.callrecorder.quickaction.ActionItem;
import luminous.callrecorder.quickaction.QuickAction;
import luminous.callrecorder.utils.CallListAdapter;
import luminous.callrecorder.utils.CallRec;
import luminous.callrecorder.utils.Utils;

public class CallRecorderMainFragment extends Fragment {
	/**
	 * Only read here, as the log tag when loading fails.
	 */
	protected String tag;

	QuickAction quickAction;
	CallListAdapter adapter;
	ListView lvCallList;

	/**
	 * These action ids are given to the popup items and checked again in its click listener.
	 */
	public static final int ID_SHARE = 2;
	public static final int ID_DELETE = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No options menu is used; the settings screen is opened from the imgSetting icon instead.
		setHasOptionsMenu(false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View llLayout = inflater.inflate(R.layout.activity_main_cr, container, false);
		init(llLayout);
		initMenu(true, llLayout);

		return llLayout;
	}

	public void initMenu(boolean enable, View root) {
		// If the layout has no imgSetting view, initMenu does nothing.
		ImageView imgSetting = (ImageView) root.findViewById(R.id.imgSetting);
		if (imgSetting != null) {
			if (enable) {
				imgSetting.setVisibility(View.VISIBLE);
				imgSetting.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), SettingActivity.class);
						startActivity(intent);
					}
				});
			} else {
				imgSetting.setVisibility(View.GONE);
			}
		}
	}

	private void init(final View root) {
		// moreClickListener is given to the adapter, and the listener expects the clicked view's
		// tag to be a CallRec.
		adapter = new CallListAdapter(getActivity(), moreClickListener);

		lvCallList = (ListView) root.findViewById(R.id.lvCallList);
		lvCallList.setLayoutAnimation(Utils.getRowFadeSpeedAnimation(getActivity()));
		lvCallList.setOnItemClickListener(itemClickListener);
		lvCallList.setAdapter(adapter);

		// The icon starts spinning before loading, and both the success and the failure path stop
		// it.
		showProgressIcon(root);
		new Thread() {
			public void run() {
				try {
					final ArrayList<CallRec> files = Utils.getRecCallList(getActivity(), true, true);

					// The adapter and views are changed only inside this UI-thread runnable.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The screen may have been left while loading; its view is gone then.
							if (getView() == null) {
								return;
							}
							TextView noCallsTv = (TextView) getView().findViewById(R.id.crNoCallsText);
							if (files != null && files.size() > 0) {
								adapter.addAll(files);
								noCallsTv.setVisibility(View.GONE);
							} else {
								noCallsTv.setVisibility(View.VISIBLE);
							}

							// The local "app_update" broadcast goes out after every load shown,
							// whether or not any recordings were found.
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("app_update"));

							hideProgressIcon();
						}
					});
				} catch (Exception e) {
					// A failure in loading is logged under tag and shows the empty text.
					Log.e(tag, "CallRecorder " + e.getMessage());
					// root.post runs the failure handling on the UI thread through the inflated
					// view.
					root.post(new Runnable() {
						@Override
						public void run() {
							root.findViewById(R.id.crNoCallsText).setVisibility(View.VISIBLE);
							hideProgressIcon();
						}
					});
				}
			};
		}.start();
	}

	public void showProgressIcon(View root) {
		try {
			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
			ImageView btnHeaderRefresh = (ImageView) root.findViewById(R.id.imgRefresh);
			btnHeaderRefresh.setVisibility(View.VISIBLE);
			btnHeaderRefresh.startAnimation(anim);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideProgressIcon() {
		try {
			ImageView btnHeaderRefresh = (ImageView) getView().findViewById(R.id.imgRefresh);
			btnHeaderRefresh.clearAnimation();
			btnHeaderRefresh.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(getActivity(), CallDetailActivity.class);
			// The key "call_details" and the JSON form must match what CallDetailActivity reads.
			intent.putExtra("call_details", (new Gson()).toJson(adapter.getItem(position), CallRec.class));
			startActivity(intent);
		}
	};

	View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CallRec callRec = (CallRec) v.getTag();

			// A view without a CallRec tag opens no popup.
			if (callRec != null) {
				showAction(v, callRec);
			}
		}
	};

	private void showAction(View v, final CallRec callrec) {
		// A new popup is built on each tap, listed vertically without arrows, with Delete before
		// Share.
		quickAction = new QuickAction(getActivity(), LinearLayout.VERTICAL);
		quickAction.hideArrows();
		quickAction.addActionItem(new ActionItem(ID_DELETE, "Delete", null));
		quickAction.addActionItem(new ActionItem(ID_SHARE, "Share", null));
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// The item is found by position, but the action is chosen by its id, so the order
				// of the items does not matter.
				ActionItem actionItem = quickAction.getActionItem(pos);

				/** Here we need to find ID of Selected Action Item and select Action **/

				try {
					if (actionItem.getActionId() == ID_SHARE) {
						share(callrec.file);
					}
					if (actionItem.getActionId() == ID_DELETE) {
						Utils.showDialog(getActivity(), "Are you sure?", "This recording will be deleted. Do you want to continue?", "Delete", "Cancel", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The dialog reaches the button through the button's tag, so it
								// can be closed here.
								Dialog dialog = (Dialog) v.getTag();
								dialog.dismiss();

								// The row is removed, by callDet._id, only if the file was
								// deleted, so a failed delete leaves the list as it was.
								boolean isDeleted = callrec.file.delete();

								if (isDeleted) {
									Toast.makeText(getActivity(), "Deleted", Toast.LENGTH_LONG).show();

									adapter.remove(callrec.callDet._id);
								} else {
									Toast.makeText(getActivity(), "Failed to delete", Toast.LENGTH_LONG).show();
								}
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Dialog dialog = (Dialog) v.getTag();
								dialog.dismiss();
							}
						}, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		quickAction.show(v);
	}

	/** THIS WILL FILE SHARE OPTION POP UP */
	private void share(File file) {
		Uri uri = Uri.fromFile(file);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("audio/*");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(share, "Share Sound File"));
	}
}
