/*
 * Backs a grid of tool tiles and acts on taps. getView binds each ToolsColumn's icon and title
 * into a recycled row and stores the row's position as the view id. onClick reads that id back and
 * switches on the tool's id. It then toggles a device setting and updates that tool's icon and
 * active flag in the shared list before notifyDataSetChanged redraws, or shows a dialog through
 * the FragmentManager, or starts an activity or a settings screen. The tools list comes from the
 * caller and is changed in place, so the caller sees the toggled state.
 */
package com.obrotro.av.app.androidassistant.adapter;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotro.av.app.R;
import com.obrotro.av.app.androidassistant.BackupRestoreActivity;
import com.obrotro.av.app.androidassistant.BatteryUsageActivity;
import com.obrotro.av.app.androidassistant.CacheClearActivity;
import com.obrotro.av.app.androidassistant.SystemCleanActivity;
import com.obrotro.av.app.androidassistant.SystemInfoActivity;
import com.obrotro.av.app.androidassistant.UninstallActivity;
import com.obrotro.av.app.androidassistant.dialog.BrightnessDialog;
import com.obrotro.av.app.androidassistant.dialog.RingerDialog;
import com.obrotro.av.app.androidassistant.dialog.SleepDialog;
import com.obrotro.av.app.androidassistant.dialog.VolumeDialog;
import com.obrotro.av.app.androidassistant.model.ToolsColumn;
import com.obrotro.av.app.androidassistant.model.ToolsGridColumn;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class ToolsGridAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context = null;
	private ArrayList<ToolsColumn> tools;
	/**
	 * Fetched once in the constructor and reused for every Bluetooth tap.
	 */
	private BluetoothAdapter bAdapter;
	private WifiManager wifiManager;
	/**
	 * Used only to show the brightness, sleep, volume and ringer dialogs from onClick.
	 */
	private FragmentManager fm;

	public ToolsGridAdapter(Context context, ArrayList<ToolsColumn> tools,
			FragmentManager fm) {
		this.context = context;
		this.tools = tools;
		this.fm = fm;

		bAdapter = BluetoothAdapter.getDefaultAdapter();
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

	}

	@Override
	public int getCount() {

		return tools.size();
	}

	@Override
	public ToolsColumn getItem(int pos) {
		return tools.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	private class ViewHolder {
		ImageView img;
		TextView txt;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup root) {

		ViewHolder holder;

		// Inflate and look up the child views only for a fresh row; a recycled row reuses the
		// ViewHolder kept in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tools_grid_row, root, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.imgTools);
			holder.txt = (TextView) convertView
					.findViewById(R.id.txtToolsTitle);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rebinding on every call is required because a recycled view may still show another
		// position's tool.
		ToolsColumn tool = tools.get(position);
		holder.img.setImageResource(tool.getIcon());
		holder.txt.setText(tool.getTitle());

		// The view id carries the list position for onClick
		convertView.setId(position);
		// One listener serves all tiles and tells them apart by the id set above, e.g. a tap on
		// the third tile gives id 2 and so tools.get(2).
		convertView.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onClick(View v) {

		// The position comes from the id getView set, so the view passed in must be one of this
		// adapter's rows.
		int pos = v.getId();
		ToolsColumn tool = tools.get(pos);
		// Branches on the tool's own id, not on its position, so the grid order can vary; an id
		// matching no case does nothing.
		switch (tool.getId()) {

		case ToolsGridColumn.BLUETOOTH:

			// Bluetooth and Wi-Fi read the live radio state rather than the tool's active flag, so
			// the direction follows the device even if it was changed elsewhere.
			if (bAdapter.isEnabled()) {
				bAdapter.disable();
				tools.get(pos).setIcon(R.drawable.bluetooth_norm);
			} else {
				bAdapter.enable();
				tools.get(pos).setIcon(R.drawable.bluetooth_active);
			}

			// notifyDataSetChanged makes the grid call getView again so the new icon shows.
			notifyDataSetChanged();
			break;

		case ToolsGridColumn.WIFI:

			if (wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(false);
				tools.get(pos).setIcon(R.drawable.wifi_norm);
			} else {
				wifiManager.setWifiEnabled(true);
				tools.get(pos).setIcon(R.drawable.wifi_active);
			}
			notifyDataSetChanged();
			break;

		case ToolsGridColumn.MOBILE:

			// This case and the following toggles choose the direction from the stored active
			// flag, not from the device, so that flag has to start out matching the device.
			if (tools.get(pos).isActive()) {
				// The flag and icon flip only when setMobileDataEnabled succeeds.
				if (setMobileDataEnabled(context, false)) {
					tools.get(pos).setActive(false);
					tools.get(pos).setIcon(R.drawable.network_norm_ac);
				}

			} else if (setMobileDataEnabled(context, true)) {
				tools.get(pos).setActive(true);
				tools.get(pos).setIcon(R.drawable.network_norm);
			}

			notifyDataSetChanged();
			break;

		case ToolsGridColumn.SYNC:

			// setMasterSyncAutomatically is one global switch covering all accounts.
			if (tools.get(pos).isActive()) {
				ContentResolver.setMasterSyncAutomatically(false);
				tools.get(pos).setActive(false);
				tools.get(pos).setIcon(R.drawable.sync_norm);
			} else {
				ContentResolver.setMasterSyncAutomatically(true);
				tools.get(pos).setActive(true);
				tools.get(pos).setIcon(R.drawable.sync_active);
			}
			notifyDataSetChanged();
			break;

		case ToolsGridColumn.GPS:
			// Both branches only open the location settings screen; the flag and icon flip right
			// away, before the user acts there.
			if (tools.get(pos).isActive()) {
				ShowDisableAlert();
				tools.get(pos).setActive(false);
				tools.get(pos).setIcon(R.drawable.gps_norm);
			} else {
				ShowGPSAlert();
				tools.get(pos).setActive(true);
				tools.get(pos).setIcon(R.drawable.gps_active);
			}

			notifyDataSetChanged();
			break;

		case ToolsGridColumn.ROTATE:

			if (tools.get(pos).isActive()) {
				// Writes 0 or 1 straight into the system setting, which needs the write-settings
				// permission; 0 locks rotation and 1 lets the accelerometer rotate the screen.
				Settings.System.putInt(context.getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 0);
				tools.get(pos).setActive(false);
				tools.get(pos).setIcon(R.drawable.rotate_normal);

			} else {
				Settings.System.putInt(context.getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 1);
				tools.get(pos).setActive(true);
				tools.get(pos).setIcon(R.drawable.rotate_active);

			}

			notifyDataSetChanged();
			break;

		case ToolsGridColumn.VIBRATE:

			if (tools.get(pos).isActive()) {
				// HAPTIC_FEEDBACK_ENABLED controls touch vibration feedback, not the ringer's
				// vibrate mode.
				Settings.System.putInt(context.getContentResolver(),
						Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
				tools.get(pos).setActive(false);
				tools.get(pos).setIcon(R.drawable.vibrate_norm);
			} else {
				Settings.System.putInt(context.getContentResolver(),
						Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
				tools.get(pos).setActive(true);
				tools.get(pos).setIcon(R.drawable.vibrate_active);
			}
			notifyDataSetChanged();
			break;

		case ToolsGridColumn.AIRPLANE:

			if (tools.get(pos).isActive()) {
				// The flag and icon change whichever path the helper takes, including its fallback
				// to the settings screen.
				DisableAurplaneMode();
				tools.get(pos).setActive(false);
				tools.get(pos).setIcon(R.drawable.airmode_norm);
			} else {
				EnableAurplaneMode();
				tools.get(pos).setActive(true);
				tools.get(pos).setIcon(R.drawable.airmode_active);
			}
			notifyDataSetChanged();
			break;

		case ToolsGridColumn.BRIGHTNESS:
			// The dialog cases leave the tools list untouched, so no refresh follows; the string
			// is the fragment tag.
			BrightnessDialog bDialog = new BrightnessDialog();
			bDialog.show(fm, "brt");
			break;

		case ToolsGridColumn.SLEEP:

			SleepDialog slDialog = new SleepDialog();
			slDialog.show(fm, "sleep");

			break;

		case ToolsGridColumn.VOLUME:

			VolumeDialog vDialog = new VolumeDialog();
			vDialog.show(fm, "volume");

			break;
		case ToolsGridColumn.RINGTONE:

			RingerDialog rDialog = new RingerDialog();
			rDialog.show(fm, "ringer");

			break;
		case ToolsGridColumn.UNINSTALL:

			// The remaining cases only open another screen of the app and change no tile state.
			Intent unis = new Intent(context, UninstallActivity.class);
			context.startActivity(unis);

			break;
		case ToolsGridColumn.BACKUP:

			Intent backup = new Intent(context, BackupRestoreActivity.class);
			context.startActivity(backup);
			break;
		case ToolsGridColumn.BATTERY:

			Intent battery = new Intent(context, BatteryUsageActivity.class);
			context.startActivity(battery);
			break;
		case ToolsGridColumn.CACHE:

			Intent cache = new Intent(context, CacheClearActivity.class);
			context.startActivity(cache);
			break;
		case ToolsGridColumn.SYSTEM:

			Intent sysClean = new Intent(context, SystemCleanActivity.class);
			context.startActivity(sysClean);
			break;

		case ToolsGridColumn.SYS_INFO:

			Intent sys = new Intent(context, SystemInfoActivity.class);
			context.startActivity(sys);
			break;

		}
	}

	/**
	 * Writes the airplane flag into Settings.System, then broadcasts ACTION_AIRPLANE_MODE_CHANGED
	 * with extra "state" true so listeners react; if either step throws, it opens the airplane
	 * mode settings screen instead.
	 */
	private void EnableAurplaneMode() {

		try {
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 1);
			Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			intent.putExtra("state", true);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
			context.startActivity(intent);
		}

	}

	/**
	 * Mirror of EnableAurplaneMode with 0 and "state" false, and the same settings-screen
	 * fallback.
	 */
	private void DisableAurplaneMode() {
		try {
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0);
			Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			intent.putExtra("state", false);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
			context.startActivity(intent);
		}
	}

	/**
	 * Only opens the location source settings screen; GPS itself is switched by the user there.
	 */
	private void ShowGPSAlert() {

		Intent gps = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		context.startActivity(gps);
	}

	/**
	 * Opens the same screen as ShowGPSAlert; the disable path has no separate handling.
	 */
	private void ShowDisableAlert() {
		Intent gps = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		context.startActivity(gps);
	}

	// Toggles mobile data through the hidden ConnectivityManager API
	private boolean setMobileDataEnabled(Context context, boolean enabled) {

		try {
			final ConnectivityManager conman = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Finds setMobileDataEnabled(boolean) by reflection, and setAccessible lifts the
			// access check; any failure, such as the method being absent or the call being
			// refused, goes to the catch and returns false, which keeps onClick from flipping the
			// tile.
			Method dataMtd = ConnectivityManager.class.getDeclaredMethod(
					"setMobileDataEnabled", Boolean.TYPE);
			dataMtd.setAccessible(true);
			dataMtd.invoke(conman, enabled);
			return true;
		}

		catch (Exception e) {
			Log.d("NTT", "Error: " + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

}
