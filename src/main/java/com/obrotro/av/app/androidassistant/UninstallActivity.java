/*
 * Lists apps from AppInfo.getInstalledApps(false) and, on a tap, starts the system ACTION_DELETE
 * screen for that app's package, where the user confirms the uninstall. The up button finishes the
 * activity.
 */
package com.obrotro.av.app.androidassistant;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrotro.av.app.R;
import com.obrotro.av.app.androidassistant.adapter.AppsListAdapter;
import com.obrotro.av.app.androidassistant.apps.AppInfo;
import com.obrotro.av.app.androidassistant.apps.PInfo;

import java.util.ArrayList;

/**
 * Lists the installed non-system apps; tapping one asks the system to uninstall it. The list is
 * read again on every resume, so an uninstalled app is gone when the user comes back.
 */
public class UninstallActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	private ListView lvApps;
	private ArrayList<PInfo> apps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature is requested before setContentView, as the framework requires.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.apps_list_layout);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		lvApps = (ListView) findViewById(R.id.lvApps);
		lvApps.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both the adapter and onItemClick use this same list, so a tapped position maps to the
		// right package. A fresh adapter replaces the old one on each resume.
		apps = new AppInfo(this).getInstalledApps(false);
		lvApps.setAdapter(new AppsListAdapter(this, apps));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The URI takes the form package: followed by the name, for example package:a.b, which
		// tells ACTION_DELETE which app to remove.
		Intent intent = new Intent(Intent.ACTION_DELETE,
				Uri.parse("package:" + apps.get(pos).getpName()));
		startActivity(intent);
	}
}
