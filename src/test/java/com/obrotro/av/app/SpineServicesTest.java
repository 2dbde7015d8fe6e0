/*
 * Checks what the application's start sets up and how its background services behave: the bundled
 * virus database, the reminder and lock alarms, the reminder notification, the app-lock list and
 * PIN screen, and the IAP switch fetched from a local stats server. Robolectric runs
 * PLApplication.onCreate when each test starts, and several tests call onCreate again after
 * changing preferences to model a restart. Alarms are inspected by resolving each scheduled
 * PendingIntent back to the class it targets. Services are driven by building them and delivering
 * one start command.
 */
package com.obrotro.av.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.obrotro.av.app.db.VirusDataBase;
import com.obrotro.av.app.model.AppsLockingSettings;
import com.obrotro.av.app.service.AppLockingService;
import com.obrotro.av.app.service.PLAlarmService;
import com.obrotro.av.app.utils.JSONPreferenceHelper;
import com.obrotro.av.app.utils.PLConstants;
import com.obrotro.stats.StatsServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The application's start and its background parts: virus database, reminder alarms and
 * notification, app lock, IAP switch.
 */
@RunWith(RobolectricTestRunner.class)
public class SpineServicesTest {

    /**
     * This package is expected in the virus database after the start, under the threat
     * Android.Trojan.FakeInst.
     */
    private static final String SAMPLE_VIRUS = "com.sample.malware.fakeinstaller";
    private static final String LOCKED_APP = "com.sample.locked";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Maps each scheduled alarm to the class name of the component its PendingIntent starts,
     * keeping duplicates so repeats can be counted.
     */
    private List<String> alarmTargets() {
        List<String> targets = new ArrayList<String>();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
            targets.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return targets;
    }

    @Test
    public void startCopiesTheVirusDatabaseAndArmsTheReminders() {
        // the application's onCreate ran when the test started
        VirusDataBase db = new VirusDataBase(app);
        assertTrue(db.getAllVirusPackages().contains(SAMPLE_VIRUS));
        assertEquals("Android.Trojan.FakeInst", db.getVirus(SAMPLE_VIRUS).getThreats());
        // Five separate alarms target PLAlarmService, and none targets AppLockingService while no
        // app is locked.
        assertEquals(5, Collections.frequency(alarmTargets(), PLAlarmService.class.getName()));
        assertFalse(alarmTargets().contains(AppLockingService.class.getName()));
        // Scanning of newly installed apps is on by default.
        assertTrue(PLApplication.getBoolFromPrefs("SCAN_NEW_INSTALLED_APP"));
        // the user's choice outlives a restart
        PLApplication.putBoolToPrefs("SCAN_NEW_INSTALLED_APP", false);
        ((PLApplication) app).onCreate();
        // Running onCreate again must not reset the stored choice to the default.
        assertFalse(PLApplication.getBoolFromPrefs("SCAN_NEW_INSTALLED_APP"));
    }

    /**
     * Sets the subscription flag and the threat count that PLAlarmService reads, runs one start
     * command, and returns every notification posted so far.
     */
    private List<Notification> remind(boolean subscribed, int threats) {
        PLApplication.putBoolToPrefs(PLConstants.SUBSCRIBED, subscribed);
        PLApplication.putIntToPrefs(PLConstants.TH_COUNT, threats);
        Robolectric.buildService(PLAlarmService.class).create().startCommand(0, 1);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void reminderOpensThePromptWhenThreatsAndNotSubscribed() {
        List<Notification> posted = remind(false, 3);
        // Exactly one notification is posted, and tapping it opens PromptStartActivity.
        assertEquals(1, posted.size());
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(PromptStartActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void noReminderWhenSubscribedOrNoThreats() {
        // Both calls share one notification manager, so the second isEmpty also shows that the
        // first call posted nothing.
        assertTrue(remind(true, 3).isEmpty());
        assertTrue(remind(false, 0).isEmpty());
    }

    @Test
    public void lockListKeepsOnlyLockedApps() {
        ArrayList<AppsLockingSettings> list = new ArrayList<AppsLockingSettings>();
        list.add(new AppsLockingSettings("Open", 0, false, "com.sample.open", null));
        // saveJsonToPrefs returns false while the list has no locked entry, and true once one is
        // present.
        assertFalse(JSONPreferenceHelper.saveJsonToPrefs(list));
        list.add(new AppsLockingSettings("Locked", 1234, true, LOCKED_APP, null));
        assertTrue(JSONPreferenceHelper.saveJsonToPrefs(list));

        ArrayList<AppsLockingSettings> kept = JSONPreferenceHelper.loadJsonFromPrefs();
        // Only the locked entry is read back, with its PIN 1234; the open entry is dropped.
        assertEquals(1, kept.size());
        assertEquals(LOCKED_APP, kept.get(0).getPackageName());
        assertEquals(1234, kept.get(0).getPin());
    }

    @Test
    public void lockedAppAsksForThePinAndOnlyTheRightOneLetsIn() {
        ArrayList<AppsLockingSettings> list = new ArrayList<AppsLockingSettings>();
        list.add(new AppsLockingSettings("Locked", 1234, true, LOCKED_APP, null));
        // Stored directly so the next onCreate finds a locked app.
        JSONPreferenceHelper.saveJsonToPrefs(list);
        // a new start arms the locking service
        ((PLApplication) app).onCreate();
        // With a locked app present, the start adds an alarm for AppLockingService.
        assertTrue(alarmTargets().contains(AppLockingService.class.getName()));
        // No scheduled alarm may combine RTC_WAKEUP with a one-second interval.
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            assertFalse(alarm.type == AlarmManager.RTC_WAKEUP && alarm.interval == 1000);

        // the locked app comes to the front
        ComponentName main = new ComponentName(LOCKED_APP, LOCKED_APP + ".Main");
        // Registers a launcher activity for the locked package and makes it the only recent task,
        // so the locking service sees that package in front.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(main);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setRecentTasks(Collections.singletonList(task));
        // One start command lets the service check the front task and launch LockActivity.
        Robolectric.buildService(AppLockingService.class).create().startCommand(0, 1);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());

        // a rotation keeps one PIN dialog
        LockActivity activity = Robolectric.buildActivity(LockActivity.class, lock).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Only one fragment exists after recreation, so the PIN dialog is not added twice.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DIALOG_SCAN")).getDialog();
        EditText pin = (EditText) dialog.findViewById(R.id.edit_pin);
        // back leaves the lock shown
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // A wrong four-digit PIN and an eleven-digit one both leave the lock open and the entry's
        // activated flag false.
        pin.setText("4321");
        dialog.findViewById(R.id.button_ok).performClick();
        assertFalse(activity.isFinishing());
        pin.setText("12345678901");
        dialog.findViewById(R.id.button_ok).performClick();
        assertFalse(activity.isFinishing());
        assertFalse(JSONPreferenceHelper.loadJsonFromPrefs().get(0).isActivated());

        // The right PIN finishes the lock screen and sets activated on the stored entry.
        pin.setText("1234");
        dialog.findViewById(R.id.button_ok).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(JSONPreferenceHelper.loadJsonFromPrefs().get(0).isActivated());
    }

    @Test
    public void iapSwitchIsStoredFromTheServersAnswer() throws Exception {
        // Port 0 lets the server take any free port; its base URL is read back after start.
        StatsServer server = new StatsServer(0);
        server.start();
        // Saved so the finally block can restore or clear the property and leave other tests
        // unaffected.
        String baseUrl = System.getProperty("stats.base.url");
        try {
            server.setIapEnabled(true);
            // Points the application's switch request at the local server.
            System.setProperty("stats.base.url", server.getBaseUrl());
            PausedExecutorService background = new PausedExecutorService();
            // This class has no setUp, so the executor is installed here; the request made during
            // the start then runs only when runAll is called.
            ShadowPausedAsyncTask.overrideExecutor(background);

            ((PLApplication) app).onCreate();
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();

            // The server received the switch request, and the answer was stored as ENABLE_IAP true
            // with a positive purchase_updated time.
            assertNotNull(server.awaitRequest(StatsServer.IAP_SWITCH_PATH, 0));
            assertTrue(PLApplication.getBoolFromPrefs("ENABLE_IAP"));
            assertTrue(PLApplication.getLongFromPrefs("purchase_updated") > 0);
        } finally {
            // A missing property is cleared rather than set, because setProperty cannot store
            // null.
            if (baseUrl == null)
                System.clearProperty("stats.base.url");
            else
                System.setProperty("stats.base.url", baseUrl);
            server.stop();
        }
    }
}
