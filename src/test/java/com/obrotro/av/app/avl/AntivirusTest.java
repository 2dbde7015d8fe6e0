/*
 * Robolectric tests that drive the menu activity through its antivirus screens: a deep scan of
 * temporary APK files registered with the shadow package manager, stopping a scan, the update
 * dialog, crash handling, unbinding the engine service, the virus database helper and the viruses
 * list. startMenu must run before anything touches the activity, because it maps the service
 * component to a live binder so the activity's bind call connects. Scan tests then switch to the
 * scan tab, put a Recorder between the activity and the scan fragment, and click the scan button.
 * Finally they poll the main looper until the Recorder has seen the finish callback, and assert on
 * what it collected.
 */
package com.obrotro.av.app.avl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroza.engine.AVLScanListener;
import com.obrotro.av.app.NewMenuActivity;
import com.obrotro.av.app.R;
import com.obrotro.av.app.activities.BaseAVLActivity;
import com.obrotro.av.app.adapter.DrawlerModel;
import com.obrotro.av.app.db.VirusDataBase;
import com.obrotro.av.app.model.Virus;
import com.obrotro.av.app.utils.ObjectStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AntivirusTest {

    /**
     * A fresh folder for each test, deleted afterwards, so APK files written by apk() never carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The shadow of this application holds the installed packages and the bind-service mapping
     * that the helpers below set up.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Records what the scan screen hears, and passes each call on to it. */
    static class Recorder implements AVLScanListener {
        /**
         * The fragment found in the content frame; every callback is forwarded to it, so the
         * button and text assertions still see real UI updates.
         */
        final AVLScanListener screen;
        /**
         * Each ScanSingleEnd call adds "result path"; the deep-scan test compares the single entry
         * it expects character for character.
         */
        final List<String> detections = new ArrayList<String>();
        /**
         * Counts ScanSingleIngEX calls; the stop test needs fewer than the 30 installed packages
         * to show the scan ended early.
         */
        int files;
        /**
         * Set by ScanStop and ScanFinished; waitForEnd polls finished.
         */
        boolean stopped, finished;

        Recorder(AVLScanListener screen) {
            this.screen = screen;
        }

        public void onCrash() { screen.onCrash(); }
        public void ScanStart() { screen.ScanStart(); }
        public void ScanCount(int count) { screen.ScanCount(count); }
        public void ScanSingleIng(String path) { screen.ScanSingleIng(path); }
        public void ScanSingleEnd(int num, String result, String path) {
            detections.add(result + " " + path);
            screen.ScanSingleEnd(num, result, path);
        }
        public void ScanStop() { stopped = true; screen.ScanStop(); }
        public void ScanFinished() { finished = true; screen.ScanFinished(); }
        public void ScanSingleIngEX(String packageName, String path) {
            files++;
            screen.ScanSingleIngEX(packageName, path);
        }
    }

    /**
     * bindService connects only to a binder registered for the component, so the mapping must
     * exist before the activity is built. Idling the main looper afterwards delivers the
     * connection callback and any UI work the setup posted.
     */
    private NewMenuActivity startMenu() {
        OpenAVLService service = Robolectric.setupService(OpenAVLService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OpenAVLService.class), service.onBind(new Intent()));
        NewMenuActivity activity = Robolectric.buildActivity(NewMenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A null apk leaves sourceDir null, which the viruses-list tests use because they need only a
     * package name and a label.
     */
    private void install(String packageName, String label, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk == null ? null : apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Writes the content copies times; for example 16 bytes times 1 << 18 copies gives a 4 MiB
     * file in the stop test.
     */
    private File apk(String name, String content, int copies) throws Exception {
        File file = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        for (int i = 0; i < copies; i++) {
            out.write(content.getBytes());
        }
        out.close();
        return file;
    }

    /**
     * Tab position 1 is the antivirus screen; idling commits the fragment transaction so
     * findFragmentById finds the fragment. The recorder is set before the click, otherwise the
     * first callbacks would reach the fragment alone. The INVISIBLE check confirms the click
     * really started a scan.
     */
    private Recorder startScan(NewMenuActivity activity) {
        activity.selectTab(DrawlerModel.Type.ANTIVIRUS, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ScanInterfaceFragment screen = (ScanInterfaceFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        Recorder recorder = new Recorder(screen);
        activity.setScanListener(recorder);
        activity.findViewById(R.id.btn_scan_avl).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_scan_avl).getVisibility());
        return recorder;
    }

    /**
     * Up to 1000 rounds of 10 ms, about 10 s; each round idles the main looper so callbacks posted
     * to it run. The test fails if finished is never set.
     */
    private void waitForEnd(Recorder recorder) throws InterruptedException {
        for (int i = 0; i < 1000 && !recorder.finished; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(recorder.finished);
    }

    @Test
    public void deepScanReportsTheOneInfectedApkAndFinishes() throws Exception {
        // Put together at run time, so this source holds no whole test string.
        String eicar = String.join("", "X5O!P%@AP[4\\PZX54(P^)7CC)7}$", "EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*");
        // The marker string sits between filler bytes; the engine is expected to report it as
        // "EICAR-Test-File" together with this file's path.
        File infected = apk("infected.apk", "PK..." + eicar + "...", 1);
        install("com.example.infected", "Infected", infected);
        install("com.example.clean", "Clean", apk("clean.apk", "PK... nothing here", 1));
        NewMenuActivity activity = startMenu();

        Recorder recorder = startScan(activity);
        waitForEnd(recorder);

        assertEquals(1, recorder.detections.size());
        assertEquals("EICAR-Test-File " + infected.getPath(), recorder.detections.get(0));
        assertFalse(recorder.stopped);
        // At least the two installed APKs must pass through ScanSingleIngEX.
        assertTrue(recorder.files >= 2);
        // After ScanFinished the button and the idle prompt must come back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_scan_avl).getVisibility());
        assertEquals("Click the button below...",
                ((TextView) activity.findViewById(R.id.progress_text_avl_scan)).getText().toString());
    }

    @Test
    public void stoppedScanStopsBetweenFiles() throws Exception {
        // The same 4 MiB file backs all 30 packages, so the scan takes long enough for the stop
        // request to arrive before every package is reported.
        File big = apk("big.apk", "0123456789abcdef", 1 << 18);
        for (int i = 0; i < 30; i++) {
            install("com.example.big" + i, "Big " + i, big);
        }
        NewMenuActivity activity = startMenu();

        Recorder recorder = startScan(activity);
        // Sent straight after the click, before waitForEnd idles the looper.
        activity.request(BaseAVLActivity.STOP_SCAN);
        waitForEnd(recorder);

        assertTrue(recorder.stopped);
        assertTrue(recorder.files < 30);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_scan_avl).getVisibility());
    }

    @Test
    public void updateDialogShowsVersionsAndEndsOnNoNewerVersion() {
        NewMenuActivity activity = startMenu();
        // The menu item opens the update dialog; idling lets it show. Clicking Update reveals the
        // progress bar and relabels the button Close, and a second click dismisses the dialog.
        shadowOf(activity).clickMenuItem(R.id.action_update);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView virusVersion = (TextView) dialog.findViewById(R.id.avl_content_v_t);
        assertEquals(View.VISIBLE, virusVersion.getVisibility());
        assertEquals("Current version: 1.0", virusVersion.getText().toString());
        assertEquals("Already the newest version",
                ((TextView) dialog.findViewById(R.id.avl_content_e)).getText().toString());

        Button button = (Button) dialog.findViewById(R.id.avl_but_update);
        assertEquals("Update", button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.NumberProgressBar).getVisibility());
        assertEquals("Close", button.getText().toString());

        button.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void crashShowsTheScanButtonAgain() {
        NewMenuActivity activity = startMenu();
        // onCrash goes through the recorder to the fragment, which must restore the scan button.
        startScan(activity).onCrash();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_scan_avl).getVisibility());
    }

    @Test
    public void replacedScanScreenHearsNoMoreOfTheEngine() throws Exception {
        // There is no assertion: the test passes if a crash message sent through the activity's
        // messenger after the scan screen has been replaced by the viruses list throws nothing.
        NewMenuActivity activity = startMenu();
        activity.selectTab(DrawlerModel.Type.ANTIVIRUS, 1);
        shadowOf(Looper.getMainLooper()).idle();
        activity.selectTab(DrawlerModel.Type.VIEW_VIRUSES, 2);
        shadowOf(Looper.getMainLooper()).idle();
        activity.mMessengerB.send(Message.obtain(null, OpenAVLService.ONCRASH));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void closedMenuUnbindsTheEngineService() {
        startMenu();
        // Only this second activity is destroyed, so exactly one unbound connection is expected;
        // the one from startMenu stays bound.
        Robolectric.buildActivity(NewMenuActivity.class).setup().destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void firstCopyOfTheVirusDatabaseIsReadByItsHelper() throws Exception {
        // Deleting the database first makes createDataBase take its first-copy path before the
        // helper is queried.
        app.deleteDatabase("virusDatabase");
        VirusDataBase db = new VirusDataBase(app);
        db.createDataBase();
        assertTrue(db.getAllVirusPackages().contains("com.sample.malware.smssend"));
    }

    /**
     * Position 2 is the viruses list; populateItems makes the ListView create its child views
     * without a layout pass, so getChildCount counts the header and the rows.
     */
    private ListView showViruses(NewMenuActivity activity) {
        activity.selectTab(DrawlerModel.Type.VIEW_VIRUSES, 2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void virusesListShowsTheStoredVirusesAndRemovesOne() {
        install("com.example.one", "First app", null);
        install("com.example.two", "Second app", null);
        ArrayList<Virus> viruses = new ArrayList<Virus>();
        for (String[] v : new String[][] {{"com.example.one", "Trojan.One"}, {"com.example.two", "Spy.Two"}}) {
            Virus virus = new Virus();
            virus.setPackage(v[0]);
            virus.setThreats(v[1]);
            viruses.add(virus);
        }
        // The stored list must be written before the activity starts, since the viruses screen
        // reads it from ObjectStore.
        new ObjectStore(app).setMyObject(viruses);
        NewMenuActivity activity = startMenu();

        ListView list = showViruses(activity);
        assertEquals("2 Possible Viruses Detected",
                ((TextView) list.findViewById(R.id.text_viruses_header)).getText().toString());
        // Three children are the header plus two rows; child 2 is the second stored virus, and its
        // label comes from the installed package.
        assertEquals(3, list.getChildCount());
        View second = list.getChildAt(2);
        assertEquals("Second app", ((TextView) second.findViewById(R.id.text_virus_app_name)).getText().toString());
        assertEquals("Spy.Two", ((TextView) second.findViewById(R.id.text_virus_name)).getText().toString());
        assertEquals("Trojan.One", ((TextView) list.getChildAt(1).findViewById(R.id.text_virus_name)).getText().toString());

        second.findViewById(R.id.button_remove).performClick();
        // Remove starts an ACTION_DELETE activity for result, with a package: URI naming the row's
        // package.
        Intent uninstall = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.two", uninstall.getDataString());
    }

    @Test
    public void emptyVirusStoreShowsZero() {
        NewMenuActivity activity = startMenu();
        ListView list = showViruses(activity);
        assertEquals("0 Possible Viruses Detected",
                ((TextView) list.findViewById(R.id.text_viruses_header)).getText().toString());
        // With nothing stored, only the header row exists.
        assertEquals(1, list.getChildCount());
    }
}
