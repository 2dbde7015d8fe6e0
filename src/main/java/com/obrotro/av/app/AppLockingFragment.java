/*
 * Lists launcher apps outside this app's package, each with a lock checkbox, and keeps each app's
 * lock state and PIN as JSON in preferences. AppsAsyncTask queries the package manager in the
 * background, then merges the saved settings by package name and fills the list. Tapping an
 * unlocked row marks it locked and opens AppLockAlertDialogFragment. The dialog's OK calls savePin
 * and its cancel calls uncheck, both on the fragment found in content_frame. selectedItem carries
 * the tapped row from the click to those calls. A successful save also schedules AppLockingService
 * on a repeating alarm.
 */
package com.obrotro.av.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrotro.av.app.model.AppsLockingSettings;
import com.obrotro.av.app.service.AppLockingService;
import com.obrotro.av.app.utils.JSONPreferenceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLockingFragment extends Fragment {

	private ListView mList;
	private ProgressBar mProgress;
	private AppsLockingAdapter lockingAdapter;
	private List<AppsLockingSettings> mSett;
	private AppsLockingSettings selectedItem;

	/**
	 * selectedItem holds the tapped row so the PIN dialog's OK and cancel handlers know which item to
	 * save or revert.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		// The row is checked before any PIN is entered, so a cancel must undo it through uncheck.
		// Tapping a locked row unlocks it at once and saves PIN 0. With no activity attached, the
		// method returns before notifyDataSetChanged and leaves the item marked locked in memory.
		@Override
		public void onItemClick(final AdapterView<?> parent, View view,
				int position, long id) {

			AppsLockingSettings item = (AppsLockingSettings) parent
					.getAdapter().getItem(position);
			selectedItem = item;
			if (!item.isState()) {

				item.setState(true);

				AppLockAlertDialogFragment dialog = new AppLockAlertDialogFragment();
				Bundle b = new Bundle();
				b.putString("title", "Type Pin code for selected app");
				dialog.setArguments(b);
				if (getActivity() == null)
					return;

				dialog.show(getActivity().getSupportFragmentManager(),
						"DIALOG_SCAN");
			} else {
				item.setState(false);
				savePin("0");

			}
			lockingAdapter.notifyDataSetChanged();
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_app_locking, container,
				false);

		mList = (ListView) v.findViewById(R.id.listView);
		mProgress = (ProgressBar) v.findViewById(R.id.progressBar);
		return v;
	}

	/**
	 * Loading is skipped when no activity is attached, since the task needs that context for the
	 * package manager.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getActivity() == null) {
			return;
		}
		new AppsAsyncTask(getActivity()).execute();
	}

	/**
	 * Reverts only the first entry equal to selectedItem.
	 */
	private void uncheck() {
		for (int i = 0; i < mSett.size(); i++) {
			if (selectedItem.equals(mSett.get(i))) {
				mSett.get(i).setState(false);
				break;
			}
		}
		lockingAdapter.notifyDataSetChanged();

	}

	private void savePin(String text) {

		// text must parse as a long: "0012" is stored as 12. The PIN field takes digits only, and
		// the OK handler refuses more than 18 of them.
		selectedItem.setPin(Long.valueOf(text));
		// Puts selectedItem back at the index of its equal entry, so the order is kept. If no
		// entry is equal, the list is unchanged.
		for (int i = 0; i < mSett.size(); i++) {
			if (selectedItem.equals(mSett.get(i))) {
				mSett.remove(i);
				mSett.add(i, selectedItem);
				break;
			}
		}

		// The cast holds because mSett is only ever assigned an ArrayList in this class. If saving
		// fails, the stored JSON is blanked, and the next load skips parsing and starts every app
		// unlocked.
		if (JSONPreferenceHelper.saveJsonToPrefs((ArrayList<AppsLockingSettings>) mSett)) {

			Calendar calendar = Calendar.getInstance();

			// The settings are already saved at this point, so a detached fragment skips only the
			// alarm.
			if (getActivity() == null)
				return;
			AlarmManager am = (AlarmManager) getActivity().getSystemService(
					Context.ALARM_SERVICE);
			Intent intentLocking = new Intent(getActivity(),
					AppLockingService.class);
			// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
			// setRepeating replaces the earlier alarm rather than adding one. The service then
			// runs every 1000 ms from now while the device is awake.
			PendingIntent pendingIntent = PendingIntent.getService(getActivity()
					.getApplicationContext(), 0, intentLocking,
					PendingIntent.FLAG_UPDATE_CURRENT);
			am.setRepeating(AlarmManager.RTC,
					calendar.getTimeInMillis(), 1 * 1000, pendingIntent);

		} else {
			PLApplication.putStringToPrefs("APP_LOCK_JSON", "");
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Reads rows from the list it was given, which is mSett itself, so changes to mSett show after
	 * notifyDataSetChanged.
	 */
	private class AppsLockingAdapter extends
			ArrayAdapter<AppsLockingSettings> {

		List<AppsLockingSettings> items;

		public AppsLockingAdapter(Context context, int textViewResourceId,
				List<AppsLockingSettings> objects) {
			super(context, textViewResourceId, objects);
			items = objects;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public AppsLockingSettings getItem(int location) {
			return items.get(location);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled, and the checkbox is reset from the item's state on each bind, so
			// a reused row does not keep another app's check.
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.row_applocking_type, parent,
						false);
			}

			TextView descText = (TextView) row.findViewById(R.id.row_title);
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			CheckBox checkBox = (CheckBox) row.findViewById(R.id.b_lock);

			AppsLockingSettings item = items.get(position);
			descText.setText(item.getName());
			icon.setImageDrawable(item.getDrawable());

			checkBox.setChecked(item.isState());

			return row;

		}

		private View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		};
	}

	private class AppsAsyncTask extends
			AsyncTask<Void, Void, List<ResolveInfo>> {

		private final Context mCtx;

		public AppsAsyncTask(Context ctx) {
			mCtx = ctx;
		}

		@Override
		protected List<ResolveInfo> doInBackground(Void... params) {
			// Matches each activity declaring ACTION_MAIN with CATEGORY_LAUNCHER, so an app with
			// two launcher activities gives two rows.
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			return mCtx
					.getPackageManager().queryIntentActivities(mainIntent, 0);
		}

		@Override
		protected void onPostExecute(List<ResolveInfo> result) {

			// Runs on the UI thread. A detached fragment drops the result.
			if (getActivity() == null)
				return;
			mSett = new ArrayList<AppsLockingSettings>(result.size());

			String json = PLApplication.getStringFromPrefs("APP_LOCK_JSON");
			JSONArray array = null;

			ArrayList<AppsLockingSettings> mTempSett = new ArrayList<AppsLockingSettings>();
			// Unparsable JSON leaves array null, so no saved settings are applied. A bad entry
			// inside a valid array is skipped on its own.
			if (json.length() > 0)
				try {
					array = new JSONArray(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			if (array != null) {
				JSONObject obj = null;
				for (int i = 0; i < array.length(); i++) {
					try {
						obj = array.getJSONObject(i);

						// Saved entries whose package contains this app's package are dropped, and
						// the object built in that branch is discarded.
						if (obj.getString("packageName").contains(
								"com.obrotro.av.app")) {
							new AppsLockingSettings();
						} else {
							AppsLockingSettings sett = new AppsLockingSettings();
							sett.setPin(obj.getLong("pin"));
							sett.setName(obj.getString("name"));
							sett.setState(obj.getBoolean("state"));
							sett.setPackageName(obj.getString("packageName"));
							mTempSett.add(sett);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Fresh rows start unlocked with PIN 0. The same substring test hides this app's own
			// launcher entries.
			for (ResolveInfo info : result) {
				if (!info.activityInfo.packageName.contains("com.obrotro.av.app")) {
					mSett.add(new AppsLockingSettings((String) info
							.loadLabel(getActivity().getPackageManager()), 0,
							false, info.activityInfo.packageName, info
									.loadIcon(getActivity().getPackageManager())));
				}
			}

			// Saved state and PIN are copied onto each row whose package matches, ignoring case.
			// Saved entries for apps no longer listed are left out of mSett, so the next save
			// drops them.
			for (AppsLockingSettings tempSett : mTempSett) {
				for (AppsLockingSettings sett : mSett) {
					if (tempSett.getPackageName().equalsIgnoreCase(
							sett.getPackageName())) {
						sett.setState(tempSett.isState());
						sett.setPin(tempSett.getPin());
					}
				}
			}

			lockingAdapter = new AppsLockingAdapter(getActivity(),
					R.layout.row_applocking_type, mSett);
			mList.setAdapter(lockingAdapter);

			mProgress.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			mList.setOnItemClickListener(itemClickListener);
			// Animated counter of the listed apps
			final View v = getView();

			// A missing root view throws inside this try and is only logged.
			try {

				final TextView allAppsCounter = (TextView) v
						.findViewById(R.id.counter_total);
				final long listedNumber = mSett.size();
				final long allNumber = lockingAdapter.getCount();

				// Counts up over 2000 ms, ticking every 10 ms and showing elapsed/10, so at 500 ms
				// it shows 50. Once the count reaches the app count, onFinish shows the total.
				// With 300 apps the count tops out near 199, and onFinish shows 300 when the timer
				// ends.
				new CountDownTimer(2000, 10) {

					public void onTick(long millisUntilFinished) {

						long mScaled = ((2000 - millisUntilFinished) / 10);

						if (mScaled >= listedNumber) {
							onFinish();
						} else {
							allAppsCounter.setText(mScaled + "");
						}
					}

					public void onFinish() {
						allAppsCounter.setText(allNumber + "");
					}
				}.start();
			}

			catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Asks for the PIN twice. It saves nothing itself and calls back into the AppLockingFragment
	 * in content_frame.
	 */
	public static class AppLockAlertDialogFragment extends DialogFragment {

		private EditText pin;
		private EditText repin;
		private TextView error;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String title = getArguments().getString("title");
			getArguments().getString("msg");

			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_pin, null);

			pin = (EditText) view.findViewById(R.id.edit_pin);
			repin = (EditText) view.findViewById(R.id.edit_re_pin);
			error = (TextView) view.findViewById(R.id.error_textView);
			Button btnOk = (Button) view.findViewById(R.id.button_ok);
			Button btnCancel = (Button) view.findViewById(R.id.button_cancel);
			btnOk.setOnClickListener(okClickListener);
			btnCancel.setOnClickListener(cancelClickListener);
			pin.setRawInputType(Configuration.KEYBOARD_12KEY);
			repin.setRawInputType(Configuration.KEYBOARD_12KEY);

			builder.setView(view).setTitle(title);

			// Create the AlertDialog object and return it
			return builder.create();
		}

		private View.OnClickListener okClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The checks run in order, so a mismatch is reported before length. For example,
				// 12 and 12 gives too short, while 1234 and 1235 gives don't match. The 18-digit
				// cap keeps the value within a long, whose largest value has 19 digits.
				if (!pin.getText().toString().equals(repin.getText().toString())) {
					error.setVisibility(View.VISIBLE);
					error.setText("Pins don't match");

				} else if (TextUtils.isEmpty(pin.getText().toString())) {
					error.setVisibility(View.VISIBLE);
					error.setText("Pin is empty!");

				} else if (!TextUtils.isEmpty(pin.getText().toString())
						&& pin.getText().length() < 4) {
					error.setVisibility(View.VISIBLE);
					error.setText("Pin is too short!");

				} else if (pin.getText().length() > 18) {
					error.setVisibility(View.VISIBLE);
					error.setText("Pin is too long!");

				} else {
					error.setVisibility(View.GONE);
					// The host must be NewMenuActivity. If content_frame holds no fragment, the
					// PIN is not saved but the dialog still closes.
					NewMenuActivity mAct = (NewMenuActivity) getActivity();
					AppLockingFragment applockfrag = (AppLockingFragment) mAct
							.getSupportFragmentManager().findFragmentById(
									R.id.content_frame);
					if (applockfrag != null)
						applockfrag.savePin(pin.getText().toString());
					dismiss();
				}
			}
		};

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			// Back or a touch outside reverts the lock as the cancel button does.
			cancelClickListener.onClick(null);
		}

		/**
		 * Reverts the tapped row and closes. If the fragment is missing, only the dialog closes.
		 */
		private View.OnClickListener cancelClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewMenuActivity mAct = (NewMenuActivity) getActivity();
				AppLockingFragment applockfrag = (AppLockingFragment) mAct
						.getSupportFragmentManager().findFragmentById(
								R.id.content_frame);
				if (applockfrag != null) {
					applockfrag.uncheck();
				}
				dismiss();
			}
		};

	}

	boolean mIsHaveUpgrade = false;

	/**
	 * Writes the checkbox value to SCAN_NEW_INSTALLED_APP on each change.
	 */
	private CompoundButton.OnCheckedChangeListener onAOPCheckedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			PLApplication.putBoolToPrefs("SCAN_NEW_INSTALLED_APP", isChecked);

		}
	};

	/**
	 * Writes the checkbox value to IGNORE_WHITELIST on each change.
	 */
	private CompoundButton.OnCheckedChangeListener onWhiteListCheckedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			PLApplication.putBoolToPrefs("IGNORE_WHITELIST", isChecked);

		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		boolean showPurchase = false;
		// Any exception while reading the arguments leaves showPurchase false.
		try {
			if (getArguments() != null)
				showPurchase = getArguments().getBoolean("launchPurchase", false);
		} catch (Exception e) {
		}

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity()
						.getApplicationContext());

		if (showPurchase
				&& !sharedPrefs.getBoolean("upgrade", false)) {
		}
	}

}
