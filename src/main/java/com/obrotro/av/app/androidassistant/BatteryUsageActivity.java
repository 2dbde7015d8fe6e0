/*
 * Lists running app processes and lets the user open the system battery usage screen. Each time
 * the screen resumes, and each time the user taps refresh, a new TaskList scan runs. The scan
 * reads processes from ActivityManager off the UI thread and keeps those at four importance levels
 * that TaskInfo also accepts. On the UI thread it then sorts them with AppShort and installs a
 * fresh BatteryUsageAdapter on lvBatteryUsage. Home and Back both finish with the same slide-out
 * animation.
 */
package com.obrotro.av.app.androidassistant;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import com.daimajia.swipe.implments.SwipeItemMangerImpl;
import com.obrotro.av.app.R;
import com.obrotro.av.app.androidassistant.adapter.BatteryUsageAdapter;
import com.obrotro.av.app.androidassistant.process.AppShort;
import com.obrotro.av.app.androidassistant.process.PackagesInfo;
import com.obrotro.av.app.androidassistant.process.TaskInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BatteryUsageActivity extends ActionBarActivity {
	private ListView lvBatteryUsage;

	/**
	 * Replaced by a new instance after every scan instead of being updated in place.
	 */
	private BatteryUsageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.battery_usage_layout);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		lvBatteryUsage = (ListView) findViewById(R.id.lvBatteryUsage);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and on every return to the screen, so lvBatteryUsage must already
		// be bound in onCreate before any scan finishes.
		new TaskList(this).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.battery_usage_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			flag = true;
		} else if (item.getItemId() == R.id.action_Other) {

			// resolveActivity returns null when no installed activity handles this action;
			// starting only when it is non-null avoids ActivityNotFoundException.
			Intent intent = new Intent("android.intent.action.POWER_USAGE_SUMMARY");
			ResolveInfo resolver = getPackageManager().resolveActivity(intent, 0);
			if(resolver != null) {
				startActivity(intent);
			}
			// The item counts as handled even when no power usage screen exists, so the tap then
			// does nothing.
			flag = true;
		}
		else if(item.getItemId() == R.id.action_refresh){
			
			// A refresh starts a second independent scan with its own dialog, then still defers to
			// super for the return value.
			new TaskList(this).execute();
			
			flag = super.onOptionsItemSelected(item);
		}
		else {

			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is consumed here with the same exit animation as the Up button; returning true
		// skips the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}

	/**
	 * Exact, case-sensitive match on six core system process names; any other name, including a
	 * variant such as "com.android.launcher3", is not important.
	 */
	private boolean isImportant(String pname) {
		return pname.equals("android")
				|| pname.equals("android.process.acore")
				|| pname.equals("system") || pname.equals("com.android.phone")
				|| pname.equals("com.android.systemui")
				|| pname.equals("com.android.launcher");
	}

	// Listing task
	public class TaskList extends AsyncTask<Void, Void, ArrayList<TaskInfo>> {
		/**
		 * The host activity serves as the dialog's context, as the source of ActivityManager and
		 * as the context for PackagesInfo and each TaskInfo.
		 */
		private Activity context;
		private ProgressDialog pd = null;

		public TaskList(Activity context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// Each scan keeps its own dialog so onPostExecute can dismiss it. It is not cancelable,
			// so it stays up until the list is ready.
			pd = new ProgressDialog(context);
			pd.setMessage("Please wait...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected ArrayList<TaskInfo> doInBackground(Void... params) {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Service.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
			ArrayList<TaskInfo> arrList = new ArrayList<TaskInfo>();
			// One PackagesInfo is shared by every TaskInfo built in this scan.
			PackagesInfo pInfo = new PackagesInfo(context);
			for (Iterator<RunningAppProcessInfo> iterator = list.iterator(); iterator
					.hasNext();) {
				RunningAppProcessInfo runproInfo = iterator.next();
				String processName = runproInfo.processName;
				// Only these importance levels are listed. Every other level is skipped.
				if (runproInfo.importance == RunningAppProcessInfo.IMPORTANCE_SERVICE
						|| runproInfo.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND
						|| runproInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						|| runproInfo.importance == RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE_PRE_26) {
					TaskInfo info = new TaskInfo(context, runproInfo);
					// App info is loaded before the checked flag is set and before isGoodProcess
					// filters the entry.
					info.getAppInfo(pInfo); // adding app info

					// filter task
					if (isImportant(processName) == false) {
						// Ordinary processes start checked; the six system processes keep whatever
						// checked state TaskInfo gives them by default.
						info.setChceked(true);
					}

					if (info.isGoodProcess())
						arrList.add(info);

				}
			}
			return arrList;
		}

		@Override
		protected void onPostExecute(ArrayList<TaskInfo> arrList) {
			// The list is sorted in place on the UI thread just before the adapter receives it, so
			// rows appear in AppShort order.
			Collections.sort(arrList, new AppShort());
			adapter = new BatteryUsageAdapter(context, arrList);
			lvBatteryUsage.setAdapter(adapter);
			// Single mode lets only one swiped row stay open at a time.
			adapter.setMode(SwipeItemMangerImpl.Mode.Single);
			// Clearing pd after dismissal keeps a repeated call from dismissing the same dialog
			// twice.
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}

		}

	}

}
