/*
 * Fills five text views in onResume, so every figure is read afresh each time the screen comes to
 * the front. The views show make and model, the Android release with its API level, free and total
 * RAM from ActivityManager, free and total internal storage, and network state. The up button
 * finishes the activity.
 */
package com.obrotro.av.app.androidassistant;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import com.obrotro.av.app.R;
import com.obrotro.av.app.androidassistant.fragment.MonitorFragment;
import com.obrotro.av.app.androidassistant.utility.DeviceMemoryInfo;
import com.obrotro.av.app.androidassistant.utility.NetworkManager;

/**
 * Shows the device, its Android version, RAM, internal storage and whether it is online.
 */
public class SystemInfoActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature is requested before setContentView, because requests after
		// content is set are rejected.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.system_info_layout);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getMemoryInfo writes into the object passed, so mi holds figures only after the next
		// call. RAM is formatted by MonitorFragment.formatMemSize with 0 as its second argument,
		// while storage uses the platform Formatter, so the two rows may show sizes differently.
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);

		((TextView) findViewById(R.id.txtDevice)).setText(Build.MANUFACTURER + " " + Build.MODEL);
		((TextView) findViewById(R.id.txtAndroid)).setText("Android " + Build.VERSION.RELEASE
				+ " (API " + Build.VERSION.SDK_INT + ")");
		((TextView) findViewById(R.id.txtRam)).setText(MonitorFragment.formatMemSize(mi.availMem, 0)
				+ " free of " + MonitorFragment.formatMemSize(mi.totalMem, 0));
		((TextView) findViewById(R.id.txtStorage)).setText(Formatter.formatFileSize(this,
				DeviceMemoryInfo.getAvailableInternalMemorySize()) + " free of "
				+ Formatter.formatFileSize(this, DeviceMemoryInfo.getTotalInternalMemorySize()));
		((TextView) findViewById(R.id.txtNetwork)).setText(NetworkManager.isInternetAvailable(this)
				? "Connected" : "Not connected");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
