/*
 * Lists apps whose cache size is above a threshold and lets the user clear all caches.
 * CacheClearTask reloads the list on resume, on refresh and after each clean-all. CacheRemovTask
 * clears caches through SysCacheCleanHelpher in the background and then chains a CacheClearTask to
 * show the new sizes. The list shown by the adapter and read by onItemClick is the shared appsList
 * field. Tapping a row opens the system app details page for that package.
 */
package com.obrotro.av.app.androidassistant;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrotro.av.app.R;
import com.obrotro.av.app.androidassistant.adapter.CacheClearAdapter;
import com.obrotro.av.app.androidassistant.model.CacheApp;
import com.obrotro.av.app.androidassistant.system.SysCacheCleanHelpher;
import com.obrotro.av.app.androidassistant.system.SysCachehelpher;

import java.util.ArrayList;

public class CacheClearActivity extends ActionBarActivity implements
		AdapterView.OnItemClickListener {
	private ListView lvcacheAppsInfo;
	/**
	 * Created once in onCreate and refilled in place, so the adapter and onItemClick positions
	 * refer to the same entries.
	 */
	private ArrayList<CacheApp> appsList;
	private CacheClearAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.cache_clear_layout);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		lvcacheAppsInfo = (ListView) findViewById(R.id.lvcacheAppsInfo);
		lvcacheAppsInfo.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lvcacheAppsInfo.setOnItemClickListener(this);

		appsList = new ArrayList<CacheApp>();

	}

	@Override
	protected void onResume() {
		super.onResume();
		new CacheClearTask().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cache_clear_menu, menu);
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
		} else if (item.getItemId() == R.id.action_clean_all) {
			
				// Clearing runs off the UI thread; the reload that follows is started from
				// CacheRemovTask.onPostExecute.
				new CacheRemovTask().execute();
			
			flag = true;
		}
		else if (item.getItemId() == R.id.action_refresh) {

			new CacheClearTask().execute();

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

	private class CacheRemovTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			SysCacheCleanHelpher.clearCache(CacheClearActivity.this);
			// The result is the constant "1", so the reload in onPostExecute runs after every
			// clear that returns.
			return "1";
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("1")) {
				new CacheClearTask().execute();
			}
		}

	}

	private class CacheClearTask extends
			AsyncTask<Void, Void, ArrayList<CacheApp>> {
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {

			pd = ProgressDialog.show(CacheClearActivity.this, "",
					"Please wait...");
			pd.setCancelable(false);

		}

		@Override
		protected ArrayList<CacheApp> doInBackground(Void... params) {
			ArrayList<CacheApp> appList = new ArrayList<CacheApp>();
			ArrayList<CacheApp> apps = SysCachehelpher.getAppLimitCacheSize(CacheClearActivity.this);
			for (int i = 0; apps.size() > i; i++) {
				CacheApp app = apps.get(i);
				// Only sizes strictly above 12288 are kept: an app reporting 12288 is dropped and
				// one reporting 12289 is listed.
				if(app.getSize()>12288){
					appList.add(app);
				}
			}

			// An empty result becomes null, which empties the list on screen.
			if (appList.size() <= 0) {
				appList = null;
			}
			return appList;

		}

		@Override
		protected void onPostExecute(ArrayList<CacheApp> result) {
			if (pd != null) {
				pd.dismiss();
			}

			// A non-empty result refills appsList and binds a new adapter; an empty result with no
			// adapter yet leaves the list unbound and blank.
			if (result != null) {

				appsList.clear();
				appsList.addAll(result);
				adapter = new CacheClearAdapter(CacheClearActivity.this, appsList);
				lvcacheAppsInfo.setAdapter(adapter);

			} else if (adapter != null) {
				appsList.clear();
				adapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos indexes appsList directly, which holds because the adapter is built over this same
		// list.
		CacheApp app = appsList.get(pos);
		try {
			// The "package:" URI names the app whose details page the settings action opens.
			Uri uri = Uri.parse("package:" + app.getPackagename());
			Intent ins = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
			ins.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ins.setData(uri);
			ins.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivity(ins);
		} catch (Exception e) {
			// A failed launch is only printed to the log; the user sees nothing.
			e.printStackTrace();
		}
	}

}
