/*
 * Exercises the privacy-threat screens and the scan of newly installed apps. Test packages are
 * installed with chosen permissions, and the menu's threats tab is opened. The test then follows
 * the high-risk list into the permission screen, then into the app list for one permission, and
 * finally to the uninstall intent. For new apps, a PACKAGE_ADDED broadcast is handed directly to
 * the manifest's receivers and the service they start is run. The stored virus list and the popup
 * are then checked. AsyncTask work waits in a paused executor until idle drains it between two
 * main-looper passes.
 */
package com.obrotro.av.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obrotro.av.app.adapter.DrawlerModel;
import com.obrotro.av.app.avl.OpenAVLService;
import com.obrotro.av.app.model.PermissionList;
import com.obrotro.av.app.model.Virus;
import com.obrotro.av.app.service.PLInstallService;
import com.obrotro.av.app.utils.ObjectStore;
import com.obrotro.av.app.utils.PrivacyThreats;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Privacy threats: the overview, its drill-down to permissions and apps, and the new-app scan.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreatsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Clears the threat counts kept by PrivacyThreats, since the asserted totals assume only
        // this test's apps.
        PrivacyThreats.clearArrays();
    }

    /**
     * nonLocalizedLabel is the label the screens show, as in the row text Torch - Uninstall.
     */
    private void install(String pkg, String label, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The main looper runs first so queued tasks are submitted, then the executor runs them, then
     * the looper runs again to deliver their results.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void overviewCountsEachLevelAndDrillsDownToTheApps() {
        // Lets the menu bind to a real OpenAVLService instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenAVLService.class),
                Robolectric.setupService(OpenAVLService.class).onBind(new Intent()));
        // Spy and Torch request four distinct permissions, which give 2 high, 1 medium and 1 low;
        // CAMERA counts once even though both apps request it.
        install("com.sample.spy", "Spy", "android.permission.READ_SMS", "android.permission.CAMERA",
                "android.permission.RECEIVE_SMS");
        install("com.sample.torch", "Torch", "android.permission.CAMERA", "android.permission.WAKE_LOCK");

        ActivityController<NewMenuActivity> menu = Robolectric.buildActivity(NewMenuActivity.class).setup();
        menu.get().selectTab(DrawlerModel.Type.VIEW_THREATS, 3);
        idle();
        NewMenuActivity activity = menu.get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof ThreatsListFragment);
        assertEquals("2", text(activity, R.id.text_high));
        assertEquals("1", text(activity, R.id.text_med));
        assertEquals("1", text(activity, R.id.text_low));
        assertEquals("4 threats found", text(activity, R.id.tvCount));
        // the screen shows the time of the scan before its last resume
        menu.pause().resume();
        idle();
        assertTrue(text(activity, R.id.text_scanned).matches("Last scan: .*\\d.*"));

        // The high button passes ID 0 to the permission screen.
        activity.findViewById(R.id.button_high).performClick();
        Intent high = shadowOf(activity).getNextStartedActivity();
        // The menu is paused before the next screen is built, as it would be on an activity
        // switch.
        menu.pause();
        assertEquals(0, high.getIntExtra("ID", -1));
        ActivityController<ThreatsPermissionActivity> permissionsController =
                Robolectric.buildActivity(ThreatsPermissionActivity.class, high).setup();
        ThreatsPermissionActivity permissions = permissionsController.get();
        ListView permList = (ListView) permissions.findViewById(R.id.listView);
        List<String> titles = new ArrayList<String>();
        // Row 0 is a header, so the permission rows start at 1; each title is prefixed with the
        // number of apps holding that permission, such as (2) for CAMERA.
        for (int i = 1; i < permList.getAdapter().getCount(); i++)
            titles.add(((PermissionList) permList.getAdapter().getItem(i)).getTitle());
        assertEquals(2, titles.size());
        assertTrue(titles.contains("(2) CAMERA - Allows the app to take pictures and videos at any time."));
        assertTrue(titles.get(0).startsWith("(1) READ_SMS") || titles.get(1).startsWith("(1) READ_SMS"));
        assertEquals("2 high-risk permissions found", text(permissions, R.id.tvCount));

        // Adding 1 turns the title's index back into the list position after the header.
        int camera = 1 + titles.indexOf("(2) CAMERA - Allows the app to take pictures and videos at any time.");
        permList.performItemClick(null, camera, camera);
        Intent appsIntent = shadowOf(permissions).getNextStartedActivity();
        permissionsController.pause();
        ThreatsAppsActivity apps = Robolectric.buildActivity(ThreatsAppsActivity.class, appsIntent).setup().get();
        ListView appList = (ListView) apps.findViewById(R.id.listView);
        assertEquals(3, appList.getAdapter().getCount()); // header, Spy, Torch
        assertEquals("CAMERA", text(apps, R.id.tvCount));
        // App order is not fixed, so Torch's row is worked out from the text of row 1.
        int torch = "Torch - Uninstall".equals(appList.getAdapter().getItem(1)) ? 1 : 2;
        appList.performItemClick(null, torch, torch);
        Intent uninstall = shadowOf(apps).getNextStartedActivity();
        // Clicking an app asks the system to delete that package.
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.sample.torch", uninstall.getDataString());
    }

    /** The system's PACKAGE_ADDED to the manifest's receivers (Robolectric drops the data scheme of
     * manifest filters, so its own sendBroadcast would reach none of them). */
    private Intent added(String pkg) {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        // Calls each matching receiver directly, then returns the service one of them started, or
        // null if none did.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(added))
            receiver.onReceive(app, added);
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void newVirusAppOpensThePopupAndIsStored() {
        // This package name is in the virus database, so the scan flags it as
        // Android.Trojan.FakeInst.
        install("com.sample.malware.fakeinstaller", "Free Game", "android.permission.READ_CONTACTS");
        Intent scan = added("com.sample.malware.fakeinstaller");
        assertEquals(PLInstallService.class.getName(), scan.getComponent().getClassName());
        // The start command scans the package, stores the virus and launches PopupActivity.
        Robolectric.buildService(PLInstallService.class, scan).create().startCommand(0, 1);

        List<Virus> stored = new ObjectStore(app).getMyObjects();
        assertEquals(1, stored.size());
        assertEquals("com.sample.malware.fakeinstaller", stored.get(0).getPackage());
        assertEquals("Android.Trojan.FakeInst", stored.get(0).getThreats());

        Intent popupIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), popupIntent.getComponent().getClassName());
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, popupIntent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.text)).getText().toString();
        // The message names the app by its label, lists its permission and names the detected
        // package.
        assertTrue(message.startsWith("Warning! Free Game has access"));
        assertTrue(message.contains("READ_CONTACTS: "));
        assertTrue(message.contains("Virus detected: com.sample.malware.fakeinstaller"));

        ((CheckBox) dialog.findViewById(R.id.AOPcheckBox)).performClick();
        assertFalse(PLApplication.getBoolFromPrefs("SCAN_NEW_INSTALLED_APP"));
        // The negative button leads to the menu.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NewMenuActivity.class.getName(),
                shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cleanAppOpensNothingAndTheSwitchedOffScanDoesNothing() {
        install("com.sample.notes", "Notes", "android.permission.INTERNET");
        // An app with no virus record and only INTERNET opens nothing.
        Robolectric.buildService(PLInstallService.class, added("com.sample.notes")).create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedActivity());

        // With scanning off, the receivers start no service, so added returns null.
        PLApplication.putBoolToPrefs("SCAN_NEW_INSTALLED_APP", false);
        assertNull(added("com.sample.notes"));
    }
}
