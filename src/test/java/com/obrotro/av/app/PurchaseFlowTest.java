/*
 * Drives the splash, purchase, down-sell and B welcome screens under Robolectric and checks where
 * each one navigates, what it writes to preferences and logs, and what it shows. setUp routes
 * AsyncTask work to a paused executor, so background steps run only when a test calls runTasks.
 * runTasks drains that executor and then idles the main looper so posted results reach the views.
 * nextStarted reads launched activities one at a time from the application's queue, so each
 * assertion consumes the next launch in order. Owned SKUs marked in the inventory are cleared
 * after every test so ownership does not carry into the next one.
 */
package com.obrotro.av.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.obrotro.av.app.model.Virus;
import com.obrotro.av.app.utils.ObjectStore;
import com.obrotro.av.app.utils.PLConstants;
import com.obrotro.av.app.utils.PrivacyThreats;
import com.star.antivirus.billing.GoogleInAppPurchases;
import com.star.antivirus.utils.billing.IabResult;
import com.star.antivirus.utils.billing.Inventory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Splash to purchase, the purchase and down-sell screens behind the billing stand-in, and the B welcome flow.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {

    /**
     * Holds every AsyncTask the screens start until runTasks drains it, so a test can assert both
     * before and after the background work.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Installed before any activity is built, so the tasks those activities start land in the
        // paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Resets the threat counts kept by PrivacyThreats, so counts from an earlier test do not
        // add to the numbers asserted here.
        PrivacyThreats.clearArrays();
    }

    @After
    public void tearDown() {
        // Undoes markOwnedForTest, so later tests see no owned SKU.
        Inventory.clearOwnedForTest();
    }

    private void runTasks() {
        // The background runs first and the main looper second, because results that tasks post to
        // the main thread reach the views only when the looper is idled.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next activity launch from the application's queue, or returns null when none is
     * left; tests use null to assert that nothing was launched.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void assertStarted(Class<?> activity) {
        assertEquals(activity.getName(), nextStarted().getComponent().getClassName());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Matches a substring against every log line under the tag, so the expected text may be part
     * of a longer message.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.contains(message))
                return true;
        return false;
    }

    @Test
    public void splashGoesToPurchaseWithTheSwitchOnUnlessSubscribed() {
        // With the IAP switch on and no subscription, the splash ends on the purchase screen once
        // its delay has passed.
        PLApplication.putBoolToPrefs("ENABLE_IAP", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // idleFor advances the paused main looper's clock by two seconds so the splash's delayed
        // launch runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertStarted(PurchaseActivity.class);

        // The second splash sees SUBSCRIBED set and opens the menu instead, marking the launch
        // with FROM_SPLASH.
        PLApplication.putBoolToPrefs(PLConstants.SUBSCRIBED, true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent menu = nextStarted();
        assertEquals(NewMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("FROM_SPLASH", false));
    }

    @Test
    public void purchaseScreenShowsTheThreatsAndItsBuyButtonEndsUnpaid() {
        // The four requested permissions produce the split of two high, one medium and one low,
        // and the total of four threats, asserted below.
        PackageInfo spy = new PackageInfo();
        spy.packageName = "com.example.spy";
        spy.applicationInfo = new ApplicationInfo();
        spy.applicationInfo.packageName = spy.packageName;
        spy.requestedPermissions = new String[] { "android.permission.READ_SMS", "android.permission.READ_CONTACTS",
                "android.permission.RECEIVE_SMS", "android.permission.WAKE_LOCK" };
        shadowOf(app.getPackageManager()).installPackage(spy);
        // A single stored virus record for the same package gives the one detection shown in the
        // header.
        ArrayList<Virus> viruses = new ArrayList<Virus>();
        Virus eicar = new Virus();
        eicar.setPackage(spy.packageName);
        eicar.setThreats("EICAR-Test-File");
        viruses.add(eicar);
        new ObjectStore(app).setMyObject(viruses);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The baseline is taken first so that only the alarms this screen adds are counted.
        int alarmsBefore = shadowOf(alarms).getScheduledAlarms().size();

        // SHOW_DIALOG makes the screen add the scan dialog, which is looked up below by its
        // DIALOG_SCAN tag.
        Intent intent = new Intent(app, PurchaseActivity.class).putExtra("SHOW_DIALOG", true);
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        // Runs the threat scan and delivers its result before the counts are read.
        runTasks();

        assertTrue(purchase.getSupportFragmentManager().findFragmentByTag("DIALOG_SCAN") instanceof MyAlertDialogFragment);
        assertEquals("2", text(purchase, R.id.text_high));
        assertEquals("1", text(purchase, R.id.text_med));
        assertEquals("1", text(purchase, R.id.text_low));
        assertEquals("4 threats found", text(purchase, R.id.tvCount));
        assertEquals("1 VIRUS DETECTED!", text(purchase, R.id.tvCountVir));
        // Creating the purchase screen schedules four alarms.
        assertEquals(alarmsBefore + 4, shadowOf(alarms).getScheduledAlarms().size());

        // With nothing paid, the buy button only logs that nothing was bought: SUBSCRIBED stays
        // false and no activity starts.
        purchase.findViewById(R.id.button).performClick();
        assertTrue(logged("PurchaseActivity", "nothing was bought"));
        assertFalse(PLApplication.getBoolFromPrefs(PLConstants.SUBSCRIBED));
        assertNull(nextStarted());

        // A second purchase screen adds no further alarms, so the four are set only once.
        Robolectric.buildActivity(PurchaseActivity.class).setup();
        assertEquals(alarmsBefore + 4, shadowOf(alarms).getScheduledAlarms().size());

        // Pressing back on the purchase screen leads to the down-sell offer.
        purchase.onBackPressed();
        assertStarted(DownSellActivity.class);
    }

    @Test
    public void anOwnedSkuTakesThePurchaseScreenStraightToTheMenu() {
        // An owned subscription_1_1 makes the screen set SUBSCRIBED and open the menu as soon as
        // it is set up.
        Inventory.markOwnedForTest("subscription_1_1");
        Robolectric.buildActivity(PurchaseActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted(NewMenuActivity.class);
        assertTrue(PLApplication.getBoolFromPrefs(PLConstants.SUBSCRIBED));
    }

    @Test
    public void aPaidResultSetByTheTestIsRecordedThroughTheAttributionStandIns() {
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Calls the screen's listener directly with response code 0, the billing success code,
        // together with the SKU and an order id.
        purchase.mPurchaseFinishedListener.onPurchaseFinished(
                new GoogleInAppPurchases.Result(new IabResult(0, "paid by the test")), "subscription_1_1", "order-1");

        assertTrue(PLApplication.getBoolFromPrefs(PLConstants.SUBSCRIBED));
        // A success is stored as SUBSCRIBED and reported through two logged events: the 7day-g
        // measure and fb_mobile_purchase.
        assertTrue(logged("MobileAppTracker", "measureEvent 7day-g"));
        assertTrue(logged("AppEventsLogger", "logEvent fb_mobile_purchase"));
    }

    @Test
    public void downSellOfferEndsUnpaidAndItsLinkOpensTheMenu() {
        DownSellActivity downSell = Robolectric.buildActivity(DownSellActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // As on the purchase screen, the offer's button buys nothing and launches nothing.
        downSell.findViewById(R.id.button).performClick();
        assertTrue(logged("DownSellActivity", "nothing was bought"));
        assertFalse(PLApplication.getBoolFromPrefs(PLConstants.SUBSCRIBED));
        assertNull(nextStarted());

        // textView2 is the link that leaves the offer for the menu without buying.
        downSell.findViewById(R.id.textView2).performClick();
        assertStarted(NewMenuActivity.class);
    }

    @Test
    public void bFlowClearsOnlyDownloadsOlderThan30DaysAndReachesTheSplash() throws Exception {
        // Two empty downloads, aged 31 and 29 days, sit on either side of the 30-day cutoff; only
        // the older one gets 3 * 1048576 bytes, so the removed total reads 3 MEGS.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        File old = new File(downloads, "old.zip");
        File recent = new File(downloads, "recent.zip");
        long day = 24L * 60 * 60 * 1000;
        for (File f : new File[] { old, recent })
            new FileOutputStream(f).close();
        java.nio.file.Files.write(old.toPath(), new byte[3 * 1048576]);
        old.setLastModified(System.currentTimeMillis() - 31 * day);
        recent.setLastModified(System.currentTimeMillis() - 29 * day);

        ActivityController<WelcomeContainerActivityB> controller = Robolectric
                .buildActivity(WelcomeContainerActivityB.class).setup();
        WelcomeContainerActivityB pager = controller.get();
        // Each page's continue button moves the pager on; after the third page the flow launches
        // Welcome4ActivityB.
        for (int page = 0; page < 3; page++) {
            if (page == 1) {
                pager = controller.recreate().get(); // a rotation keeps the pager on its page
                // Recreation itself must launch nothing.
                assertNull(nextStarted());
            }
            ViewPager viewPager = (ViewPager) pager.findViewById(R.id.viewPager);
            assertEquals(page, viewPager.getCurrentItem());
            // The test takes the fragment at index page to be the page currently shown.
            pager.getSupportFragmentManager().getFragments().get(page).getView()
                    .findViewById(R.id.continueButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent optimiser = nextStarted();
        assertEquals(Welcome4ActivityB.class.getName(), optimiser.getComponent().getClassName());

        // Built from the intent the pager started, so any extras it carries reach the optimiser
        // screen.
        Welcome4ActivityB b4 = Robolectric.buildActivity(Welcome4ActivityB.class, optimiser).setup().get();
        runTasks(); // counts, then deletes, the old downloads
        // The 31-day file is deleted and the 29-day file is kept.
        assertFalse(old.exists());
        assertTrue(recent.exists());
        // Advances the clock so delayed updates reach junk_number, which shows the one file
        // removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("1", text(b4, R.id.junk_number));

        runTasks(); // the quick threat scan and the optimiser's steps
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The 3 MEGS come from the 3 * 1048576 bytes written to old.zip.
        assertEquals("We have removed 3 MEGS of junk files!", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog ends the B flow on the splash.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted(SplashActivity.class);
    }
}
