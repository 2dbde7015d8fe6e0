/*
 * Drives the main menu activity under Robolectric through its app-locking, wipe-history,
 * battery-monitor and find-my-phone screens, and checks what each one saves or shows. Each test
 * builds the menu with open(), which registers the scan service for binding, starts the activity,
 * selects a drawer entry by type and position, and then drains pending work with runTasks().
 * AsyncTasks go to a paused executor, so background work runs only when a test drains it. App-lock
 * state is read back through the JSON preference helper, so the assertions see what was stored
 * rather than what the list shows.
 */
package com.obrotro.av.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.asksven.android.common.privateapiproxies.StatElement;
import com.obrotro.av.app.adapter.DrawlerModel;
import com.obrotro.av.app.avl.OpenAVLService;
import com.obrotro.av.app.model.AppsLockingSettings;
import com.obrotro.av.app.service.AppLockingService;
import com.obrotro.av.app.utils.JSONPreferenceHelper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The main menu's tools: app locking, wipe history and the battery monitor.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsMenuTest {

    private static final String MAPS = "com.sample.maps";
    private static final String MAIL = "com.sample.mail";
    /**
     * Thirty days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000. The L on the first
     * factor keeps the product in long arithmetic, since it is larger than int's 2,147,483,647.
     */
    private static final long MONTH = 30L * 24 * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects AsyncTask work instead of running it, so a test decides when background results
     * arrive.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private NewMenuActivity menu;

    @Before
    public void setUp() {
        // Runs before any activity starts, so every AsyncTask the menu launches lands on the
        // paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /**
     * Builds a new menu activity on each call, so calling it again reads the saved state afresh.
     * The position is the drawer index this test pairs with the type, for example 6 for app
     * locking.
     */
    private void open(DrawlerModel.Type type, int position) {
        // the menu's base activity binds the scan service
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenAVLService.class),
                Robolectric.setupService(OpenAVLService.class).onBind(new Intent()));
        // setup() runs create, start and resume, so the activity is visible before a tab is
        // selected.
        menu = Robolectric.buildActivity(NewMenuActivity.class).setup().get();
        menu.selectTab(type, position);
        runTasks();
    }

    /**
     * Idles the main looper so pending tasks get posted, then runs every queued background task.
     * It idles again so results posted back to the main thread are delivered.
     */
    private void runTasks() {
        shadowOf(Looper.getMainLooper()).idle();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers each package as a launcher activity named Main under the package, so the lock list
     * can find it. It then opens the app-locking screen and returns that screen's list.
     */
    private ListView lockList(String... packages) {
        for (String pkg : packages) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        }
        open(DrawlerModel.Type.APPS_LOCKING, 6);
        return (ListView) menu.findViewById(R.id.listView);
    }

    /** Taps the app's row and, when a PIN is given, types it twice and presses OK. */
    private Dialog tap(ListView list, String pkg, String pin) {
        // Checks every row and clicks the one whose package matches. A fresh row view built by the
        // adapter stands in for the on-screen one.
        for (int i = 0; i < list.getCount(); i++) {
            if (((AppsLockingSettings) list.getItemAtPosition(i)).getPackageName().equals(pkg)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) menu.getSupportFragmentManager()
                .findFragmentByTag("DIALOG_SCAN");
        // A null PIN means a plain tap, which is used to unlock. A missing dialog fragment means
        // the tap opened nothing to fill in.
        if (pin == null || fragment == null) {
            return null;
        }
        Dialog dialog = fragment.getDialog();
        ((EditText) dialog.findViewById(R.id.edit_pin)).setText(pin);
        ((EditText) dialog.findViewById(R.id.edit_re_pin)).setText(pin);
        // Both fields carry the same PIN, so any refusal comes from the length rules rather than
        // from a mismatch.
        dialog.findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Returns the stored settings for pkg from the saved JSON, or null when that app is not
     * locked.
     */
    private static AppsLockingSettings locked(String pkg) {
        for (AppsLockingSettings sett : JSONPreferenceHelper.loadJsonFromPrefs()) {
            if (sett.getPackageName().equals(pkg)) {
                return sett;
            }
        }
        return null;
    }

    @Test
    public void lockingTwoAppsSavesBothAndTheLockScreenWantsTheRightPin() {
        ListView list = lockList(MAPS, MAIL);
        assertEquals(2, list.getCount());
        // Each tap with a PIN locks one app. After both taps, two entries are stored, with PINs
        // 1234 and 5678.
        tap(list, MAPS, "1234");
        tap(list, MAIL, "5678");

        assertEquals(2, JSONPreferenceHelper.loadJsonFromPrefs().size());
        assertEquals(1234, locked(MAPS).getPin());
        assertEquals(5678, locked(MAIL).getPin());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Locking schedules an RTC alarm whose pending intent targets AppLockingService.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(AppLockingService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(AlarmManager.RTC, alarm.type);

        // the mail app comes to the front
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        // The recent-task list reports the mail app's Main activity as the only task.
        task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(MAIL, MAIL + ".Main"));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setRecentTasks(Collections.singletonList(task));
        // Drains the activities started during setup, so the next one read is whatever the service
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        // Creates the service and delivers one start command with no flags and startId 1.
        Robolectric.buildService(AppLockingService.class).create().startCommand(0, 1);
        Intent lock = shadowOf(app).getNextStartedActivity();
        // The lock screen is built from the intent the service started, so it carries whatever PIN
        // and package the service put in.
        LockActivity screen = Robolectric.buildActivity(LockActivity.class, lock).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("DIALOG_SCAN")).getDialog();
        EditText pin = (EditText) dialog.findViewById(R.id.edit_pin);

        // 1234 is the maps PIN, which is wrong for mail. The screen stays open and mail is not
        // marked activated.
        pin.setText("1234");
        dialog.findViewById(R.id.button_ok).performClick();
        assertFalse(screen.isFinishing());
        assertFalse(locked(MAIL).isActivated());
        // Mail's own PIN, 5678, finishes the screen and marks mail activated in the stored
        // settings.
        pin.setText("5678");
        dialog.findViewById(R.id.button_ok).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(locked(MAIL).isActivated());
    }

    @Test
    public void emptyAndShortPinsAreRefused() {
        ListView list = lockList(MAPS);
        // An empty PIN still returns the dialog, so its error text can be read.
        Dialog dialog = tap(list, MAPS, "");
        TextView error = (TextView) dialog.findViewById(R.id.error_textView);
        assertEquals("Pin is empty!", error.getText().toString());

        ((EditText) dialog.findViewById(R.id.edit_pin)).setText("12");
        ((EditText) dialog.findViewById(R.id.edit_re_pin)).setText("12");
        dialog.findViewById(R.id.button_ok).performClick();
        assertEquals("Pin is too short!", error.getText().toString());
        assertTrue(dialog.isShowing());
        // A refused PIN saves nothing. With no app locked, the stored lock JSON reads back as an
        // empty string.
        assertEquals("", PLApplication.getStringFromPrefs("APP_LOCK_JSON"));

        ((EditText) dialog.findViewById(R.id.edit_pin)).setText("1234567890123456789");
        ((EditText) dialog.findViewById(R.id.edit_re_pin)).setText("1234567890123456789");
        dialog.findViewById(R.id.button_ok).performClick();
        // A 19-digit PIN is refused as too long, while the 11-digit PIN in the next test is
        // accepted.
        assertEquals("Pin is too long!", error.getText().toString());
        // back closes the dialog and leaves the app unlocked
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is the only app, and its state is still false after the dialog is dismissed with
        // back.
        assertFalse(((AppsLockingSettings) list.getItemAtPosition(0)).isState());
    }

    @Test
    public void longPinIsKeptAndOpensTheLockScreen() {
        // 12345678901 is larger than int's 2,147,483,647, so the stored PIN must keep long
        // precision.
        tap(lockList(MAPS, MAIL), MAPS, "12345678901");
        // the list read again keeps it when another app is locked
        open(DrawlerModel.Type.APPS_LOCKING, 6);
        tap((ListView) menu.findViewById(R.id.listView), MAIL, "5678");
        assertEquals(12345678901L, locked(MAPS).getPin());

        // Builds the lock-screen intent by hand, with the long PIN under "PIN" and the package
        // under "PACKAGE_NAME".
        Intent lock = new Intent(app, LockActivity.class).putExtra("PIN", 12345678901L).putExtra("PACKAGE_NAME", MAPS);
        LockActivity screen = Robolectric.buildActivity(LockActivity.class, lock).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("DIALOG_SCAN")).getDialog();
        ((EditText) dialog.findViewById(R.id.edit_pin)).setText("12345678901");
        dialog.findViewById(R.id.button_ok).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unlockingTheLastAppClearsTheLockList() {
        ListView list = lockList(MAPS);
        tap(list, MAPS, "1234");
        assertEquals(1, JSONPreferenceHelper.loadJsonFromPrefs().size());
        // Tapping the locked app again with no PIN unlocks it. Removing the last entry leaves the
        // stored JSON as an empty string.
        tap(list, MAPS, null);
        assertEquals("", PLApplication.getStringFromPrefs("APP_LOCK_JSON"));
    }

    @Test
    public void clearUnusedDataDeletesOnlyFilesOlderThanThirtyDays() throws Exception {
        // The files go in the shared Downloads folder, which is the folder the clean-up reports
        // on.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        File fresh = new File(downloads, "fresh.pdf");
        List<File> old = Arrays.asList(new File(downloads, "old.apk"), new File(downloads, "older.zip"));
        fresh.createNewFile();
        // fresh is dated one minute inside thirty days and the old files one minute outside it, so
        // only the two old ones pass the cutoff.
        fresh.setLastModified(System.currentTimeMillis() - MONTH + 60000);
        for (File f : old) {
            f.createNewFile();
            f.setLastModified(System.currentTimeMillis() - MONTH - 60000);
        }

        // Position 7 is the drawer index this test pairs with wipe history.
        open(DrawlerModel.Type.WIPE_HISTORY, 7);
        // Advances the paused main looper by three seconds, so delayed posts run before the
        // counter, expected to be 2, is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("2", ((TextView) menu.findViewById(R.id.counter_cleardata)).getText().toString());
        // no browser here lets the app reach its history
        menu.findViewById(R.id.button_clear_history).performClick();
        assertEquals("Your browser keeps its history to itself: clear it in the browser.",
                ShadowToast.getTextOfLatestToast());

        menu.findViewById(R.id.button_clear_unused_data).performClick();
        // The deletion runs as background work, so runTasks must drain it before the toast and the
        // files are checked.
        runTasks();
        assertEquals("2 unused files deleted from your download folder.", ShadowToast.getTextOfLatestToast());
        assertTrue(fresh.exists());
        assertFalse(old.get(0).exists() || old.get(1).exists());
    }

    /**
     * Moves the pager to a position and finds that page's fragment under the tag
     * FragmentPagerAdapter gives it. It then waits until the page's list has an adapter.
     */
    private ListAdapter page(int position) throws InterruptedException {
        ((android.support.v4.view.ViewPager) menu.findViewById(R.id.pager)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The page fragments are children of the fragment in content_frame, so they are looked up
        // in that fragment's child manager.
        Fragment page = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        ListView list = (ListView) page.getView().findViewById(R.id.listView);
        // the loader works on its own thread
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            // Waits at most 500 × 10 ms, about five seconds, and idles the main looper each round
            // so the loader's result can be posted. The progress bar must be gone afterwards.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, page.getView().findViewById(R.id.progressBar).getVisibility());
        return list.getAdapter();
    }

    /**
     * Renders a row as the stat's name and data joined by a space, which is the form the
     * assertions compare.
     */
    private static String row(ListAdapter adapter, int position) {
        StatElement stat = (StatElement) adapter.getItem(position);
        return stat.getName() + " " + stat.getData();
    }

    @Test
    public void batteryMonitorListsTheProcessesAndTheClocks() throws Exception {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        processes.add(new ActivityManager.RunningAppProcessInfo(MAPS, 101, null));
        processes.add(new ActivityManager.RunningAppProcessInfo(MAIL, 102, null));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        // Moves the clocks two hours ahead, so elapsed realtime formats as at least 2:00:00.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        open(DrawlerModel.Type.SYSTEM, 9);

        ListAdapter procs = page(0);
        assertEquals(2, procs.getCount());
        // The rows keep the order given to the shadow: maps with pid 101, then mail with pid 102.
        assertEquals(MAPS + " pid 101", row(procs, 0));
        assertEquals(MAIL + " pid 102", row(procs, 1));
        // partial wakelocks have no source an app may read
        assertEquals(0, page(2).getCount());

        // Page 4 holds three rows, formatted from SystemClock readings: time since boot, awake
        // time and deep sleep.
        ListAdapter other = page(4);
        assertEquals(3, other.getCount());
        assertEquals("Since boot " + DateUtils.formatElapsedTime(SystemClock.elapsedRealtime() / 1000), row(other, 0));
        assertEquals("Awake " + DateUtils.formatElapsedTime(SystemClock.uptimeMillis() / 1000), row(other, 1));
        // Two hours is 7200 seconds, which formats as 2:00:00, so the prefix 2:00: holds while a
        // few seconds have not yet passed.
        assertTrue(row(other, 0).startsWith("Since boot 2:00:"));
        assertTrue(row(other, 2).startsWith("Deep sleep "));

        // shown again, the monitor's pager holds its pages
        menu.selectTab(DrawlerModel.Type.FIND_MY_PHONE, 8);
        // Leaving for find-my-phone and coming back must still show both processes.
        menu.selectTab(DrawlerModel.Type.SYSTEM, 9);
        runTasks();
        assertEquals(2, page(0).getCount());
        // More than one child means the pager kept neighbouring pages instead of rebuilding a
        // single one.
        assertTrue(((ViewGroup) menu.findViewById(R.id.pager)).getChildCount() > 1);
    }

    @Test
    public void findMyPhoneSettingIsSaved() {
        open(DrawlerModel.Type.FIND_MY_PHONE, 8);
        // Shows the secret-text dialog directly, tagged PREFS, with an empty current value.
        FindMyPhoneFragment.MyAlertDialogFragment.newInstance(Id.ID_SECRET_TEXT, "Secret text", "")
                .show(menu.getSupportFragmentManager(), "PREFS");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) menu.getSupportFragmentManager()
                .findFragmentByTag("PREFS")).getDialog();
        ((EditText) dialog.findViewById(R.id.edit_msg)).setText("where are you");
        // The positive button stores the typed text in the default shared preferences, under the
        // key's toString().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("where are you", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(Id.ID_SECRET_TEXT.toString(), null));
    }
}
