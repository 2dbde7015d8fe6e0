/*
 * Tests the scan statistics, push statistics and licence upload requests against a StatsServer on
 * a free loopback port. Before each test the server's base URL goes into the "stats.base.url"
 * system property, and after it the value the run started with is put back. AsyncTask work is sent
 * to a PausedExecutorService, so nothing in the background runs until runAll is called, and each
 * task finishes before the next one is started. Each test then asks the server for the request
 * recorded on a given path and checks its JSON or multipart body.
 */
package com.obrotro.av.app.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.obrotro.av.app.utils.SessionStore;
import com.obrotro.stats.StatsServer;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The statistics and licence requests, sent to the stats server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsRequestsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the AsyncTask work until runAll, so the test decides when requests are sent.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private StatsServer server;
    /**
     * Read when the test instance is built, before startServer overwrites the property, so
     * stopServer can restore it.
     */
    private final String runBaseUrl = System.getProperty("stats.base.url");

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; getBaseUrl then carries the chosen one.
        server = new StatsServer(0);
        server.start();
        System.setProperty("stats.base.url", server.getBaseUrl());
        // Must be set before any task executes, or that task would run on the default executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void stopServer() {
        // Later tests keep the address the run was given, on this machine.
        if (runBaseUrl == null)
            System.clearProperty("stats.base.url");
        else
            System.setProperty("stats.base.url", runBaseUrl);
        server.stop();
    }

    /**
     * With no permissions given, requestedPermissions is an empty array.
     */
    private void install(String packageName, String label, String... permissions) {
        PackageInfo p = new PackageInfo();
        p.packageName = packageName;
        p.requestedPermissions = permissions;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = packageName;
        p.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    @SuppressWarnings("unchecked")
    private void scanAndReport() {
        // GET_PERMISSIONS makes the package list include requestedPermissions. The scan is fully
        // run before PLRequest is even created, so the report is built after the scan has ended.
        new ScanAsyncTask(app).execute(app.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS));
        background.runAll();
        new PLRequest(app).execute();
        background.runAll();
    }

    @Test
    public void scanStatisticsAreSentOnlyWhenTheScanFoundThreats() throws Exception {
        install("com.sample.quiet", "Quiet");
        scanAndReport();
        // With only the quiet package installed, no stats request may have been recorded.
        assertNull(server.awaitRequest(StatsServer.STATS_PATH, 0));

        // The second scan sees both packages. The spy package requests two permissions, and the
        // report must show threatsNum "2" and list only it in severeThreats as "package (label)".
        install("com.sample.spy", "Spy", "android.permission.READ_SMS", "android.permission.CAMERA");
        scanAndReport();
        StatsServer.Request request = server.awaitRequest(StatsServer.STATS_PATH, 0);
        assertNotNull(request);
        assertEquals("POST", request.method);
        JSONObject stats = new JSONObject(request.bodyText());
        assertEquals("2", stats.getString("threatsNum"));
        assertTrue(stats.getJSONArray("severeThreats").toString().contains("\"com.sample.spy (Spy)\""));
        assertFalse(stats.getJSONArray("severeThreats").toString().contains("com.sample.quiet"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), stats.getString("androidVersion"));
        assertTrue(stats.has("appVersion") && stats.has("time") && stats.has("appsNum")
                && stats.has("modThreats") && stats.has("lowThreats") && stats.has("country"));
    }

    @Test
    public void pushStatisticsArriveWithTheAdvertisingId() throws Exception {
        // The assertions below expect pushClicked "true", showed "false" and subscribed "true"
        // from these three flags.
        new PLPushClassRequest(app, true, false, true).execute();
        background.runAll();

        StatsServer.Request request = server.awaitRequest(StatsServer.PUSH_STATS_PATH, 0);
        assertNotNull(request);
        JSONObject stats = new JSONObject(request.bodyText());
        // The request must have stored a non-empty advertising id in the preferences, and the same
        // value must be sent as advId.
        String advertisingId = SessionStore.getStringFromPrefs(app, SessionStore.KEY_ADVERTISING_ID);
        assertFalse(advertisingId.isEmpty());
        assertEquals(advertisingId, stats.getString("advId"));
        assertEquals("true", stats.getString("pushClicked"));
        assertEquals("false", stats.getString("showed"));
        assertEquals("true", stats.getString("subscribed"));
    }

    @Test
    public void licenceUploadArrivesWithTheFilesBytes() throws Exception {
        // Carriage return, line feed, a zero byte and 0xff are included so the upload is checked
        // byte for byte, not as text.
        byte[] licence = {'K', 'E', 'Y', '\r', '\n', 0, (byte) 0xff, '-', '-'};
        File file = File.createTempFile("licence", ".bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write(licence);
        out.close();

        new UploadAsyncTask().execute(file);
        background.runAll();

        StatsServer.Request request = server.awaitRequest(StatsServer.ORDERS_PATH, 0);
        assertNotNull(request);
        // The file must arrive unchanged in the multipart part named "license".
        assertArrayEquals(licence, request.parts.get("license"));
    }
}
