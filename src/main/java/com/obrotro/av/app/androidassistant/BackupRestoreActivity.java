/*
 * Hosts a two-page ViewPager under an action bar whose up button finishes the screen. Page 0 is a
 * BackupFragment, which loads the installed apps when its view is created. On a tap it copies that
 * app's APK from its publicSourceDir into a folder on external storage and reports the outcome in
 * a toast. Page 1 is a RestoreFragment.
 */
package com.obrotro.av.app.androidassistant;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obrotro.av.app.R;
import com.obrotro.av.app.androidassistant.adapter.AppsListAdapter;
import com.obrotro.av.app.androidassistant.apps.AppInfo;
import com.obrotro.av.app.androidassistant.apps.PInfo;
import com.obrotro.av.app.androidassistant.fragment.RestoreFragment;
import com.obrotro.av.app.androidassistant.utility.ExternalStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Two pages: Backup lists the installed apps and copies a tapped app's APK into the backup folder;
 * Restore is RestoreFragment, which reads that folder each time its page is shown.
 */
public class BackupRestoreActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView, because the framework rejects
		// feature requests once content has been added.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.backup_restore_layout);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ViewPager pager = (ViewPager) findViewById(R.id.backupPager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int index) {
				// Any index other than 0 yields the restore page, and getCount keeps indexes to 0
				// and 1.
				if (index == 0)
					return new BackupFragment();
				return new RestoreFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public CharSequence getPageTitle(int index) {
				return index == 0 ? "Backup" : "Restore";
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The backup page: tapping an app copies its APK to ANDROID_ASSISTANT_BACKUP/&lt;package&gt;.apk
	 * on external storage, replacing an older copy.
	 */
	public static class BackupFragment extends Fragment implements AdapterView.OnItemClickListener {
		private ArrayList<PInfo> apps;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View root = inflater.inflate(R.layout.apps_list_layout, container, false);
			ListView lvApps = (ListView) root.findViewById(R.id.lvApps);
			// The same list backs both the adapter and the lookup in onItemClick, so a tapped
			// position maps to the matching PInfo.
			apps = new AppInfo(getActivity()).getInstalledApps(false);
			lvApps.setAdapter(new AppsListAdapter(getActivity(), apps));
			lvApps.setOnItemClickListener(this);
			return root;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			PInfo app = apps.get(pos);
			String message;
			// Without writable external storage nothing is copied, and the toast says so.
			if (!ExternalStorage.isWritable()) {
				message = "External storage is not available";
			} else {
				try {
					File dir = new File(Environment.getExternalStorageDirectory(),
							"ANDROID_ASSISTANT_BACKUP");
					// The result of mkdirs is not checked, and if the folder is missing the
					// FileOutputStream throws, so the failure branch runs.
					dir.mkdirs();
					// An unknown package name throws NameNotFoundException, which lands in the
					// catch below along with any copy error.
					File apk = new File(getActivity().getPackageManager()
							.getApplicationInfo(app.getpName(), 0).publicSourceDir);
					// The file name is the package name plus .apk, for example a package a.b is
					// saved as a.b.apk.
					copy(apk, new File(dir, app.getpName() + ".apk"));
					message = app.getAppName() + " saved to " + dir.getPath();
				} catch (PackageManager.NameNotFoundException | IOException e) {
					Log.e("BackupFragment", "Backup failed: " + e.getMessage());
					message = "Backup of " + app.getAppName() + " failed";
				}
			}
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}

		/**
		 * Streams the file in 8 KB chunks, and the nested finally blocks close the output before
		 * the input. The input is closed even if opening the output throws.
		 */
		private static void copy(File from, File to) throws IOException {
			InputStream in = new FileInputStream(from);
			try {
				OutputStream out = new FileOutputStream(to);
				try {
					byte[] buf = new byte[8192];
					int n;
					// read returns -1 at end of file, and the loop also stops on 0, which read
					// gives only for a zero-length buffer.
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		}
	}
}
