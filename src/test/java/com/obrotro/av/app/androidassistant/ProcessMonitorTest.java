/*
 * Tests the process killer in the main menu and the assistant's monitoring page, with processes,
 * memory totals and per-pid PSS faked through Robolectric shadows. process() installs a labelled
 * package and records its PSS in ShadowProcessMemory, and memory() sets the device RAM.
 * showProcesses() hands the processes to the activity manager before the menu opens the optimize
 * screen. AsyncTasks run inline unless a test swaps in a held list to control timing. Kills are
 * checked through the package the shadow activity manager records as killed in the background.
 */
package com.obrotro.av.app.androidassistant;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obrotro.av.app.NewMenuActivity;
import com.obrotro.av.app.R;
import com.obrotro.av.app.adapter.DrawlerModel;
import com.obrotro.av.app.androidassistant.fragment.ProcessFragment;
import com.obrotro.av.app.avl.OpenAVLService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The process killer at drawer position 5 and the monitoring page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class ProcessMonitorTest {
	/**
	 * Bytes in a megabyte, held as a long. Products such as 2048 × MB, which is 2^31, are then
	 * computed in long arithmetic instead of overflowing int.
	 */
	private static final long MB = 1024 * 1024;
	private ActivityManager am;
	private List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();

	@Before
	public void setUp() {
		// Runs every AsyncTask on the calling thread when it is executed, so the list is loaded by
		// the time the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
	}

	/** An installed app running one process with the given importance and PSS in kB. */
	static ActivityManager.RunningAppProcessInfo process(String pkg, String label, int pid,
			int importance, int pssKb) {
		// Installs the package with a label, so the list can show a name rather than the package
		// id.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.processName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(pkg, pid, null);
		p.importance = importance;
		// PSS is keyed by pid and given in kB. For example, 20480 kB shows as 20 MB.
		ShadowProcessMemory.PSS_KB.put(pid, pssKb);
		return p;
	}

	/**
	 * Sets the total and available RAM, in bytes, that the activity manager reports.
	 */
	static void memory(long totalMem, long availMem) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.totalMem = totalMem;
		mi.availMem = availMem;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
	}

	/** The main screen, with the engine service it binds. */
	static NewMenuActivity startMenu() {
		// The menu activity binds this engine service, so its binder is registered before the
		// activity starts.
		OpenAVLService service = Robolectric.setupService(OpenAVLService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), OpenAVLService.class),
				service.onBind(new Intent()));
		return Robolectric.buildActivity(NewMenuActivity.class).setup().get();
	}

	private NewMenuActivity showProcesses(ActivityManager.RunningAppProcessInfo... given) {
		shadowOf(am).setProcesses(Arrays.asList(given));
		NewMenuActivity activity = startMenu();
		// Position 5 is the drawer index this test pairs with optimize, the process killer.
		activity.selectTab(DrawlerModel.Type.OPTIMIZE, 5);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Each row as the list shows it: name and memory. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row fresh from the adapter, so the text reflects the adapter's current
			// data.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.txtProcessName)).getText() + " "
					+ ((TextView) row.findViewById(R.id.txtProcessMem)).getText());
		}
		return rows;
	}

	@Test
	public void listsOtherAppsByMemoryAndAsksBeforeKillingAnImportantOne() {
		NewMenuActivity activity = showProcesses(
				process("com.example.music", "Music", 11, IMPORTANCE_SERVICE, 20480),
				process("com.android.systemui", "System UI", 12, IMPORTANCE_FOREGROUND, 40960),
				process("com.example.cached", "Cached", 13, IMPORTANCE_EMPTY, 30000),
				process("com.obrotro.av.app:remote", "Own", 14, IMPORTANCE_SERVICE, 9000));
		ListView list = (ListView) activity.findViewById(R.id.list);
		// The expected rows are sorted by memory, largest first. The empty-importance process and
		// the app's own remote process are not listed.
		assertEquals(Arrays.asList("System UI 40 MB", "Music 20 MB"), rows(list));
		assertTrue(optionsMenu(activity).findItem(R.id.action_killselected).isVisible());

		// A swipe ends in onDismiss with the swiped position.
		ProcessFragment fragment = (ProcessFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		// Row 0 is System UI, a foreground process, so dismissing it asks first instead of
		// killing.
		fragment.onDismiss(list, new int[] { 0 });
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("System UI", shadowOf(ask).getTitle());
		// Nothing is killed while the question is still open.
		assertNull(shadowOf(am).getBackgroundPackage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming kills System UI and removes its row, which leaves Music.
		assertEquals("com.android.systemui", shadowOf(am).getBackgroundPackage());
		assertEquals(Arrays.asList("Music 20 MB"), rows(list));

		// Music has service importance, so the same swipe kills it at once, with no dialog, and
		// empties the list.
		fragment.onDismiss(list, new int[] { 0 });
		assertEquals("com.example.music", shadowOf(am).getBackgroundPackage());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void killSelectedKillsTheCheckedRowsAndReportsCountAndMemoryFreed() {
		NewMenuActivity activity = showProcesses(
				process("com.example.music", "Music", 11, IMPORTANCE_SERVICE, 20480),
				process("com.example.maps", "Maps", 12, IMPORTANCE_SERVICE, 10240),
				process("com.android.phone", "Phone", 13, IMPORTANCE_FOREGROUND, 40960));
		// 2048 MB total, with 500 MB free before the kill.
		memory(2048 * MB, 500 * MB);
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Phone is important and starts unchecked; the user unchecks Music.
		((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.chkProcess)).setChecked(false);

		// The rows sort as Phone 40 MB, Music 20 MB and Maps 10 MB. Index 1, unchecked above, is
		// therefore Music, and only Maps is left checked.
		shadowOf(activity).clickMenuItem(R.id.action_killselected);
		// Raising free memory to 620 MB before the looper runs the report makes the freed memory
		// 620 − 500 = 120 MB.
		memory(2048 * MB, 620 * MB);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Processes killed: 1\nMemory freed: 120 MB", shadowOf(report).getMessage());
		assertEquals("com.example.maps", shadowOf(am).getBackgroundPackage());
	}

	@Test
	public void leavingWhileTheListLoadsOrTheKillWaitsCrashesNothing() {
		List<Runnable> held = new ArrayList<>();
		// Holds every AsyncTask in a list, so the test can leave the screen before a task runs.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		NewMenuActivity activity = showProcesses(process("com.example.maps", "Maps", 12, IMPORTANCE_SERVICE, 10240));
		// Kill-selected and Home from the drawer while the list loads, then Home while the kill waits.
		shadowOf(activity).clickMenuItem(R.id.action_killselected);
		// Home is selected while both the list load and the kill task are still held.
		activity.selectTab(DrawlerModel.Type.HOME, 0);
		runAll(held);
		activity.selectTab(DrawlerModel.Type.OPTIMIZE, 5);
		runAll(held);
		shadowOf(activity).clickMenuItem(R.id.action_killselected);
		activity.selectTab(DrawlerModel.Type.HOME, 0);
		runAll(held);
		// The device's Home key while it waits: the report shows on return.
		activity.selectTab(DrawlerModel.Type.OPTIMIZE, 5);
		runAll(held);
		shadowOf(activity).clickMenuItem(R.id.action_killselected);
		// Saving instance state stands in for the device's Home key. The held kill then finishes,
		// and its report must still appear.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, new Bundle());
		runAll(held);
		assertEquals("Boost finished", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/**
	 * Runs the held tasks in order, including any a running task adds, and idles the main looper
	 * before and after.
	 */
	private static void runAll(List<Runnable> held) {
		shadowOf(Looper.getMainLooper()).idle();
		while (!held.isEmpty())
			held.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void monitoringTabShowsTheRamAndStorageFigures() {
		memory(2048 * MB, 512 * MB);
		// 8388608 total blocks and 2097152 free blocks, with Robolectric's 4096-byte blocks. That
		// gives 32 GB total, 8 GB free and 24 GB used.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 8388608, 2097152, 2097152);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab 1 of the support action bar is Monitoring.
		activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Monitoring", activity.getSupportActionBar().getSelectedTab().getText());
		// For RAM, 2048 MB shows as 2.00 GB, 1536 MB used as 1.50 GB, and 512 MB free stays in MB.
		assertEquals(Arrays.asList("Total: 2.00 GB", "Used: 1.50 GB", "Free: 512 MB",
				"Total: 32.00 GB", "Used: 24.00 GB", "Free: 8.00 GB"),
				texts(activity.findViewById(R.id.pager), R.id.txtRamTotal, R.id.txtRamUsed,
						R.id.txtRamFree, R.id.txtRomTotal, R.id.txtRomUsed, R.id.txtRomFree));
		// The Processes page is there too, but outside the main screen it adds no menu.
		assertNull(optionsMenu(activity).findItem(R.id.action_killselected));
	}

	/** The options menu as the window builds it from the activity and its fragments. */
	static Menu optionsMenu(Activity activity) {
		// Passing the options-panel feature to onCreatePanelMenu lets the activity and its
		// fragments add their items, as the window would.
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	/**
	 * Reads the text of each view id under root, in the order the ids are given.
	 */
	static List<String> texts(View root, int... ids) {
		List<String> texts = new ArrayList<>();
		for (int id : ids)
			texts.add(((TextView) root.findViewById(id)).getText().toString());
		return texts;
	}
}
