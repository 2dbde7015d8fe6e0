/*
 * Covers the assistant's screens: the menu entry with its three tabs, the tools grid's toggles and
 * setting dialogs, and the uninstall, backup/restore, cache, system clean, system info and battery
 * usage screens. Helpers install fake packages backed by real files, build grid tiles and list
 * rows straight from their adapters, and idle the looper after each click. AsyncTasks run inline
 * and external storage is marked mounted, so scans finish within a call and the file tools work in
 * the external storage directory. The process and memory fixtures come from ProcessMonitorTest.
 */
package com.obrotro.av.app.androidassistant;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.usage.StorageStats;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obrotro.av.app.NewMenuActivity;
import com.obrotro.av.app.R;
import com.obrotro.av.app.adapter.DrawlerModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowStorageStatsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The assistant's tabs, its tools grid, the four setting dialogs and the six tool screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class ToolsScreensTest {
	/**
	 * Bytes in a megabyte, held as a long so 2048 × MB does not overflow int.
	 */
	private static final long MB = 1024 * 1024;
	private final Context app = RuntimeEnvironment.getApplication();
	private ContentResolver cr;

	@Before
	public void setUp() {
		// Runs each AsyncTask inline as soon as it is executed.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		cr = app.getContentResolver();
		// Marks external storage as mounted, so the backup and clean screens work in the external
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Creates, starts and resumes the screen, then idles so posted work is done before any
	 * assertion.
	 */
	private <T extends Activity> T start(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The grid's tile at pos, bound by the grid's adapter. */
	private View tile(Activity activity, int pos) {
		// Builds the tile from the adapter, so it reflects the current device state rather than a
		// cached view.
		GridView grid = (GridView) activity.findViewById(R.id.gridViewTools);
		return grid.getAdapter().getView(pos, null, grid);
	}

	/**
	 * Returns, for each position, the resource id the tile's icon drawable was created from.
	 */
	private int[] icons(Activity activity, int... pos) {
		int[] icons = new int[pos.length];
		for (int i = 0; i < pos.length; i++)
			icons[i] = shadowOf(((ImageView) tile(activity, pos[i]).findViewById(R.id.imgTools))
					.getDrawable()).getCreatedFromResId();
		return icons;
	}

	/** An installed app whose APK is the given file. */
	private void install(String pkg, String label, int flags, File apk) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.processName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		// Both source paths point at the given file, so size reads and backups use its bytes.
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Writes size zero bytes to a file in the cache directory.
	 */
	private File file(String name, int size) throws Exception {
		File file = new File(app.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		return file;
	}

	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		return texts;
	}

	private static void click(ListView list, int pos) {
		// Idles the looper so work posted by the click handler runs.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void assistantOpensInTheMenuAtPosition4WithItsThreeTabs() {
		NewMenuActivity activity = ProcessMonitorTest.startMenu();
		// Position 4 is the drawer index this test pairs with the assistant.
		activity.selectTab(DrawlerModel.Type.ASSISTANT, 4);
		shadowOf(Looper.getMainLooper()).idle();

		android.app.ActionBar bar = activity.getActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals(Arrays.asList("Tools", "Monitoring", "Processes"), Arrays.asList(
				bar.getTabAt(0).getText(), bar.getTabAt(1).getText(), bar.getTabAt(2).getText()));
		// Eighteen tiles: twelve toggles, shortcuts and dialogs, plus the six screens at positions
		// 12 to 17.
		assertEquals(18, ((GridView) activity.findViewById(R.id.gridViewTools)).getAdapter().getCount());
		bar.selectTab(bar.getTabAt(2));
		shadowOf(Looper.getMainLooper()).idle();
		// Selecting the third tab moves the pager to page 2.
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void tilesShowAndFlipBluetoothWifiRotationAndAirplaneMode() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		BluetoothAdapter.getDefaultAdapter().enable();
		wifi.setWifiEnabled(false);
		Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 1);
		Settings.System.putInt(cr, Settings.System.AIRPLANE_MODE_ON, 0);
		MainActivity activity = start(MainActivity.class);
		// The starting states are bluetooth on, wifi off, rotation on and airplane mode off, at
		// tiles 0, 1, 5 and 7.
		assertArrayEquals(new int[] { R.drawable.bluetooth_active, R.drawable.wifi_norm,
				R.drawable.rotate_active, R.drawable.airmode_norm }, icons(activity, 0, 1, 5, 7));

		// One click on each tile flips its setting.
		for (int pos : new int[] { 0, 1, 5, 7 })
			tile(activity, pos).performClick();
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertTrue(wifi.isWifiEnabled());
		assertEquals(0, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, -1));
		assertEquals(1, Settings.System.getInt(cr, Settings.System.AIRPLANE_MODE_ON, -1));
		// The icons follow the flipped states.
		assertArrayEquals(new int[] { R.drawable.bluetooth_norm, R.drawable.wifi_active,
				R.drawable.rotate_normal, R.drawable.airmode_active }, icons(activity, 0, 1, 5, 7));
	}

	@Test
	public void dialogsSetBrightnessSleepVolumeAndRinger() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		MainActivity activity = start(MainActivity.class);
		// Tile 8 opens the brightness dialog. Moving its seek bar writes the system brightness
		// straight away.
		tile(activity, 8).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBrightness)).setProgress(200);
		assertEquals(200, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));

		tile(activity, 9).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Item 2 of the sleep list sets a one-minute screen-off timeout, 60000 ms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(60000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, -1));

		tile(activity, 10).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekMusic)).setProgress(3);
		// The music stream volume follows the seek bar.
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		tile(activity, 11).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Item 2 of the ringer list selects silent mode.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
	}

	@Test
	public void tilesOpenLocationSettingsAndTheSixScreens() {
		MainActivity activity = start(MainActivity.class);
		tile(activity, 4).performClick();
		// Tile 4 starts the location settings screen.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		Class<?>[] screens = { UninstallActivity.class, BackupRestoreActivity.class, BatteryUsageActivity.class,
				CacheClearActivity.class, SystemCleanActivity.class, SystemInfoActivity.class };
		// Tiles 12 to 17 each start one screen, in the order of the array.
		for (int i = 0; i < screens.length; i++) {
			tile(activity, 12 + i).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void uninstallListsUserAppsAndAsksTheSystemToRemoveOne() throws Exception {
		install("com.example.notes", "Notes", 0, file("notes.apk", 2048));
		install("com.example.maps", "Maps", 0, file("maps.apk", 4096));
		// An app flagged as a system app, which the list must leave out.
		install("com.example.core", "Core", ApplicationInfo.FLAG_SYSTEM, file("core.apk", 10));
		UninstallActivity activity = start(UninstallActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.lvApps);
		List<String> names = texts(list, R.id.txtAppName);
		assertTrue(names.containsAll(Arrays.asList("Notes", "Maps")));
		assertFalse(names.contains("Core"));
		// Maps' 4096-byte APK shows as 4.10 kB: the size is divided by 1000 and rounded to two
		// places.
		assertTrue(texts(list, R.id.txtAppDetails).contains("Version 1.0 - 4.10 kB"));

		// Rows are found by label because their order is not asserted.
		click(list, names.indexOf("Notes"));
		Intent uninstall = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		// The uninstall intent names the package in a package: URI.
		assertEquals("package:com.example.notes", uninstall.getDataString());
	}

	@Test
	public void backupWritesTheApkThatRestoreListsAndDeletes() throws Exception {
		// A real package archive: the app's own resource package from the build.
		Properties config = new Properties();
		// Robolectric's build config gives the path of the app's resource package, which is a
		// valid APK to back up.
		try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
			config.load(in);
		}
		File apk = new File(app.getCacheDir(), "notes-src.apk");
		Files.copy(new File(config.getProperty("android_resource_apk")).toPath(), apk.toPath());
		install("com.example.notes", "Notes", 0, apk);
		BackupRestoreActivity activity = start(BackupRestoreActivity.class);
		ListView apps = (ListView) activity.findViewById(R.id.lvApps);
		click(apps, texts(apps, R.id.txtAppName).indexOf("Notes"));
		// Backups go to ANDROID_ASSISTANT_BACKUP under external storage, named after the package.
		File backup = new File(Environment.getExternalStorageDirectory(), "ANDROID_ASSISTANT_BACKUP/com.example.notes.apk");
		// Matching lengths show the whole APK was copied.
		assertEquals(apk.length(), backup.length());

		((ViewPager) activity.findViewById(R.id.backupPager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView restore = (ListView) activity.findViewById(R.id.lvrestorelist);
		assertEquals(Arrays.asList("com.example.notes.apk"), texts(restore, R.id.txtRestoreName));
		click(restore, 0);
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.pageFlipper);
		// Selecting a backup flips to its detail page. Deleting it removes the file, empties the
		// list and flips back.
		assertEquals(1, flipper.getDisplayedChild());
		activity.findViewById(R.id.btnDelete).performClick();
		assertFalse(backup.exists());
		assertEquals(0, restore.getAdapter().getCount());
		assertEquals(0, flipper.getDisplayedChild());
	}

	@Test
	public void cacheListKeepsOnlyAppsOver12KB() throws Exception {
		ShadowStorageStatsManager stats = shadowOf((android.app.usage.StorageStatsManager)
				app.getSystemService(Context.STORAGE_STATS_SERVICE));
		// Cache sizes are in bytes. 20000 shows as 20.00 kB in 1000-byte units, and 12288, exactly
		// 12 × 1024, is left out.
		String[][] apps = { { "com.example.notes", "Notes", "20000" }, { "com.example.maps", "Maps", "12288" } };
		for (String[] a : apps) {
			install(a[0], a[1], 0, file(a[0], 1));
			StorageStats s = new StorageStats();
			s.cacheBytes = Long.parseLong(a[2]);
			// The stats are registered per package, on the default storage volume, for this user.
			stats.addStorageStats(StorageManager.UUID_DEFAULT, a[0], Process.myUserHandle(), s);
		}
		CacheClearActivity activity = start(CacheClearActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.lvcacheAppsInfo);
		assertEquals(Arrays.asList("Notes"), texts(list, R.id.txtCacheAppName));
		assertEquals(Arrays.asList("20.00 kB"), texts(list, R.id.txtCacheSize));
		// Once the caches are cleared, the rescan after Clean all lists none.
		stats.addStorageStats(StorageManager.UUID_DEFAULT, "com.example.notes", Process.myUserHandle(), new StorageStats());
		shadowOf(activity).clickMenuItem(R.id.action_clean_all);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void systemCleanDeletesEmptyFoldersAndKeepsTheOthers() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		// empty has no contents, a/b nests an empty b inside a, and full holds a file.
		File empty = new File(root, "empty"), nested = new File(root, "a/b"), full = new File(root, "full");
		assertTrue(empty.mkdirs() && nested.mkdirs() && full.mkdirs());
		new File(full, "note.txt").createNewFile();
		SystemCleanActivity activity = start(SystemCleanActivity.class);
		TextView found = (TextView) activity.findViewById(R.id.txtEmptyFolders);
		// Two folders count as empty, empty and b. a contains b, so it is not counted.
		assertEquals("Empty folders found: 2", found.getText().toString());

		activity.findViewById(R.id.btnClean).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(empty.exists() || nested.exists());
		// Clean removes only what was counted, so a survives.
		assertTrue(full.exists() && nested.getParentFile().exists());
		// "a" is empty now, so the next clean would take it.
		assertEquals("Empty folders found: 1", found.getText().toString());
	}

	@Test
	public void systemInfoShowsTheMemoryFigures() {
		ProcessMonitorTest.memory(2048 * MB, 512 * MB);
		// Same fixtures as the monitoring test, but this screen shows storage in 1000-based units:
		// 8388608 × 4096 bytes is 34.36 GB total and 2097152 × 4096 is 8.59 GB free. RAM stays
		// 1024-based, so 2048 MB shows as 2.00 GB.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 8388608, 2097152, 2097152);
		SystemInfoActivity activity = start(SystemInfoActivity.class);
		assertEquals("512 MB free of 2.00 GB", ((TextView) activity.findViewById(R.id.txtRam)).getText().toString());
		assertEquals("8.59 GB free of 34.36 GB", ((TextView) activity.findViewById(R.id.txtStorage)).getText().toString());
	}

	@Test
	public void batteryUsageListsTheRunningProcesses() {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// PSS values of 10240 kB and 30720 kB show as 10 MB and 30 MB.
		shadowOf(am).setProcesses(Arrays.asList(
				ProcessMonitorTest.process("com.example.music", "Music", 11, IMPORTANCE_SERVICE, 10240),
				ProcessMonitorTest.process("com.example.maps", "Maps", 12, IMPORTANCE_SERVICE, 30720)));
		BatteryUsageActivity activity = start(BatteryUsageActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.lvBatteryUsage);
		// Rows are ordered by memory, largest first.
		assertEquals(Arrays.asList("Maps", "Music"), texts(list, R.id.txtBatteryAppName));
		assertEquals(Arrays.asList("30 MB", "10 MB"), texts(list, R.id.txtBatteryAppMem));
	}

	@Test
	public void batteryUsageResumedDuringAScanLeavesNoDialogUp() {
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// Pauses and resumes the screen while its scan is held, so the resume happens in the
		// middle of a scan.
		Robolectric.buildActivity(BatteryUsageActivity.class).setup().pause().resume();
		for (Runnable scan : held)
			scan.run();
		// Idles the looper so results the scans posted reach the screen.
		shadowOf(Looper.getMainLooper()).idle();
		// Every dialog shown so far must be closed once the scans end.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing());
	}
}
