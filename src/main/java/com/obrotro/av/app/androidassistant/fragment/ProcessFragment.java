/*
 * Lists the running processes of other apps with their memory use, and lets the user swipe one
 * away to kill it or kill every checked entry from the menu. TaskList scans processes off the main
 * thread, keeps the ones whose importance level is perceptible, service, foreground or background,
 * and records each one's PSS in bytes. It then sorts the entries and installs a new
 * ProcessListAdapter wrapped in swipe-dismiss and scale-in adapters. "Kill selected" records
 * available memory, and DialogTask then kills the checked entries and reports the memory
 * difference in a TaskDialog. Closing that dialog triggers a new scan through onDialogDismiss. The
 * acm and adapter fields are shared by the menu, swipe and dialog paths, and acm is only set in
 * onActivityCreated.
 */
package com.obrotro.av.app.androidassistant.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.obrotro.av.app.NewMenuActivity;
import com.obrotro.av.app.R;
import com.obrotro.av.app.androidassistant.dialog.TaskDialog;
import com.obrotro.av.app.androidassistant.dialog.TaskKillDialog;
import com.obrotro.av.app.androidassistant.process.AppShort;
import com.obrotro.av.app.androidassistant.process.PackagesInfo;
import com.obrotro.av.app.androidassistant.process.ProcessListAdapter;
import com.obrotro.av.app.androidassistant.process.TaskInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProcessFragment extends Fragment  implements OnDismissCallback,TaskKillDialog.DialogTaskKillListener,TaskDialog.DialogDismissListener  {

	private ListView swipeListView;
	/**
	 * Static, so every instance shares it; each scan resets it to 0 and raises it to the largest
	 * PSS in bytes seen in that scan.
	 */
	public static int mem = 0;
	private ProcessListAdapter adapter = null;

	private ProgressDialog pd = null;
	private ActivityManager acm = null;

	private String tag = "ProcessFragment";
	/**
	 * Set when "kill selected" is chosen and compared in DialogTask.onPostExecute against
	 * aftermemory; the difference goes into ramFreed.
	 */
	private long beforeMemory;
	private long aftermemory;
	private int ramFreed;
	private int processesKilled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// If a visible refresh item already exists, the menu is left as is rather than inflated
		// again.
		if (menu != null	&& menu.findItem(R.id.action_refresh) != null
				&& menu.findItem(R.id.action_refresh).isVisible())
			return;
		else {
			try {
				// The catch also covers a host that is not a NewMenuActivity, since the cast then
				// throws and the menu is skipped.
				NewMenuActivity ac = (NewMenuActivity) getActivity();
				int pos = ac.getCurrentPosition();
				Log.v(tag, "The current pos " + pos);
				// The menu is inflated only when the activity reports position 5.
				if (pos != 5)
					return;

			} catch (Exception e) {
				Log.v(tag, "Could not find current tab, skipping menu...");
				return;
			}
			inflater.inflate(R.menu.process_menu, menu);
			MenuItem item = menu.findItem(R.id.action_quickboost);
			if (item != null)
				item.setVisible(false);
			item = menu.findItem(R.id.action_systemclean);
			if (item != null)
				item.setVisible(false);
			
			item = menu.findItem(R.id.action_refresh);
			if (item != null)
				item.setVisible(true);
			
			item = menu.findItem(R.id.action_killselected);
			if(item!=null)
				item.setVisible(true);

		}

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Visibility is reapplied on every prepare, so these four items end up in the same state
		// even when the menu came from elsewhere.
		super.onPrepareOptionsMenu(menu);
		Log.v(tag, "onPrepareOptionsMenu");
		MenuItem item = menu.findItem(R.id.action_quickboost);
		if (item != null)
			item.setVisible(false);
		item = menu.findItem(R.id.action_systemclean);		
		if (item != null)
			item.setVisible(false);

		item = menu.findItem(R.id.action_killselected);
		if (item != null)
			item.setVisible(true);
		
		item = menu.findItem(R.id.action_refresh);
		if(item!=null)
			item.setVisible(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_killselected:
			// Snapshot of available memory taken before any kill, read later by
			// DialogTask.onPostExecute.
			ActivityManager.MemoryInfo beforeMinfo = new ActivityManager.MemoryInfo();
			acm.getMemoryInfo(beforeMinfo);
			beforeMemory = beforeMinfo.availMem;
			new DialogTask().execute();			
			return true;
		case R.id.action_refresh:
			new TaskList(getActivity()).execute();		
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.process_fragment_layout,
				container, false);
		swipeListView = (ListView) root.findViewById(R.id.list);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set before the first scan; the menu, swipe and kill-dialog paths all rely on it.
		acm = (ActivityManager) getActivity().getSystemService(
				Context.ACTIVITY_SERVICE);
		new TaskList(getActivity()).execute();
	}

	/**
	 * Performs the same scan and filter as TaskList on the calling thread and builds the adapters
	 * directly.
	 */
	public void DisplayList(Context context) {
	
		ActivityManager am = (ActivityManager) context.getSystemService(
				Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		mem = 0;
		ArrayList<TaskInfo> arrList = new ArrayList<TaskInfo>();
	
		PackagesInfo pInfo = new PackagesInfo(context);
		
		for (ActivityManager.RunningAppProcessInfo runproInfo : list) {
			String processName = runproInfo.processName;
			// The contains test drops this app's own process and any process whose name includes
			// the package name.
			if (!processName.contains(getActivity().getPackageName())) {
				if ((runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE)
						|| (runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE)
						|| (runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
						|| (runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
		
				) {
					TaskInfo info = new TaskInfo(context,runproInfo);
					info.getAppInfo(pInfo);
					
					// Entries not in the isImportant list start out checked, so "kill selected"
					// includes them by default.
					if (!isImportant(processName))
						info.setChceked(true);
					
					if(!info.isGoodProcess()){
						continue;
					}		

					// Only one pid is passed. getTotalPss is in kilobytes, so 20480 KB becomes
					// 20971520 bytes.
					android.os.Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(new int[] { runproInfo.pid });

					for (int l = 0, len = memInfo.length; l < len; ++l) {
						android.os.Debug.MemoryInfo mInfo = memInfo[l];
						info.setMem(mInfo.getTotalPss() * 1024);
						if ((mInfo.getTotalPss() * 1024) > mem) {
							mem = mInfo.getTotalPss() * 1024;
						}
					}

					// Only processes with nonzero PSS are listed.
					if (info.getMem() > 0)
						arrList.add(info);
				}
			}
		}
	
		Collections.sort(arrList, new AppShort());
	
		adapter = new ProcessListAdapter(context, arrList);
		swipeListView.setFocusableInTouchMode(true);
		// SwipeDismissAdapter reports swipes to onDismiss, and ScaleInAnimationAdapter needs the
		// list view set before it is attached.
		SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(adapter, this);
        ScaleInAnimationAdapter scaleAnimAdapter = new ScaleInAnimationAdapter(swipeAdapter);
        scaleAnimAdapter.setAbsListView(swipeListView);
		swipeListView.setAdapter(scaleAnimAdapter);
	
	}

	/**
	 * Exact name match against a fixed set of system process names. It decides which entries start
	 * checked and which swipes need confirmation.
	 */
	private boolean isImportant(String pname) {
		if (pname.equals("android") || pname.equals("android.process.acore")
				|| pname.equals("system")
				|| pname.equals("com.android.phone")
				|| pname.equals("com.android.systemui")
				|| pname.equals("com.android.launcher"))
			return true;
		else
			return false;
	}

	@Override
	public void onDismiss(AbsListView lv, int[] reversepos) {
		for (int pos : reversepos) {
			TaskInfo info = adapter.getItem(pos);
			if(isImportant(info.getPackageName())){
				TaskKillDialog dailog = new TaskKillDialog();
	            dailog.setPos(pos);
	            dailog.setIcon(info.getIcon());
	            dailog.setAppName(info.getTitle());
	            dailog.setDialgTaskKillListener(this);
	            dailog.setCancelable(false);
	            dailog.show(getFragmentManager(),"killfrag");
	            adapter.notifyDataSetChanged();
			}
		    else{
		    	acm.killBackgroundProcesses(info.getPackageName());
		    	adapter.remove(adapter.getItem(pos));
		    	adapter.notifyDataSetChanged();
		    }
		}
	}

	@Override
	public void onTaskKIll(int pos) {
		TaskInfo info = adapter.getItem(pos);
		acm.killBackgroundProcesses(info.getPackageName());
    	adapter.remove(adapter.getItem(pos));
    	adapter.notifyDataSetChanged();
		
	}


	/**
	 * The scan runs in doInBackground, and onPostExecute builds the adapters on the UI thread. The
	 * background work uses the passed Activity rather than getActivity().
	 */
	public class TaskList extends AsyncTask<Void, Void, ArrayList<TaskInfo> > {

		private Activity context;

		public TaskList(Activity context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Turns on the indeterminate progress spinner; onPostExecute turns it off through the
			// same activity.
			getActivity().setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected ArrayList<TaskInfo> doInBackground(Void... params) {
			ActivityManager am = (ActivityManager) context.getSystemService(
					Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
			mem = 0;
			ArrayList<TaskInfo> arrList = new ArrayList<TaskInfo>();
			
			PackagesInfo pInfo = new PackagesInfo(context);
			for (ActivityManager.RunningAppProcessInfo runproInfo : list) {
				String processName = runproInfo.processName;
				if (!processName.contains(context.getPackageName())) {
					if ((runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE)
							|| (runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE)
							|| (runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
							|| (runproInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
			
					) {
						TaskInfo info = new TaskInfo(context,runproInfo);
						info.getAppInfo(pInfo);
						
						if (!isImportant(processName))
							info.setChceked(true);
						
						// Entries rejected by isGoodProcess are skipped before any memory query.
						if(!info.isGoodProcess()){
							continue;
						}		
			
						android.os.Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(new int[] { runproInfo.pid });
			
						for (int l = 0, len = memInfo.length; l < len; ++l) {
								android.os.Debug.MemoryInfo mInfo = memInfo[l];
								info.setMem(mInfo.getTotalPss() * 1024);
								if ((mInfo.getTotalPss() * 1024) > mem) {
									mem = mInfo.getTotalPss() * 1024;
								}
						}
						
						if(info.getMem()>0)
							arrList.add(info);							
							
					}			
							
				}
					
			}
			return arrList;
		

		}

		@Override
		protected void onPostExecute(ArrayList<TaskInfo> arrList) {
			Collections.sort(arrList, new AppShort());
			// Replaces the fragment's adapter, so DialogTask and onDismiss act on the newest list.
			ProcessFragment.this.adapter = new ProcessListAdapter(context, arrList);
			swipeListView.setFocusableInTouchMode(true);
			SwipeDismissAdapter swipeAdapter = new SwipeDismissAdapter(ProcessFragment.this.adapter, ProcessFragment.this);
	        ScaleInAnimationAdapter scaleAnimAdapter = new ScaleInAnimationAdapter(swipeAdapter);
	        scaleAnimAdapter.setAbsListView(swipeListView);
	        swipeListView.setAdapter(scaleAnimAdapter);
	        context.setProgressBarIndeterminateVisibility(false);
		}

	}

	/**
	 * Shows a modal progress dialog, kills the checked entries in the background, then shows the
	 * result dialog.
	 */
	private class DialogTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(getActivity());
			pd.setMessage("please wait...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			int j = 0;
			int killed = 0;
			try {
				// The loop rechecks adapter for null on each pass and reads the current adapter's
				// items from the background thread.
				for (; adapter != null && adapter.getCount() > j; j++) {
					TaskInfo info = adapter.getItem(j);
					if (info.isChceked()) {
						Log.d("TaskList: ", info.getPackageName());
						acm.killBackgroundProcesses(info
								.getPackageName());
						killed++;
					}

				}
				processesKilled = killed;
				// Delays onPostExecute, and with it the after-kill memory reading, by 1.5 seconds.
				Thread.sleep(1500);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pd != null)
				pd.dismiss();

			ActivityManager.MemoryInfo afterMinfo = new ActivityManager.MemoryInfo();
			acm.getMemoryInfo(afterMinfo);
			aftermemory = afterMinfo.availMem;
			// Example: 800000000 bytes before and 950000000 after gives ramFreed 150000000. If
			// memory did not rise, the value is 0.
			if (aftermemory > beforeMemory)
				ramFreed = (int) (aftermemory - beforeMemory);
			else
				ramFreed = 0;

				
			TaskDialog dialog = new TaskDialog();
			// Dismissing this dialog calls onDialogDismiss, which starts a new scan.
			dialog.setDialogListener(ProcessFragment.this);
			dialog.setProcessKilled(processesKilled + "");
			dialog.setMemoryCleaned(MonitorFragment.formatMemSize(ramFreed,0));
			dialog.setCancelable(false);
			// Shown only while the fragment is added; after the state is saved it shows on return.
			if (isAdded())
				getFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();

		}

	}


	@Override
	public void onDialogDismiss() {
		new TaskList(getActivity()).execute();		
	}




}
