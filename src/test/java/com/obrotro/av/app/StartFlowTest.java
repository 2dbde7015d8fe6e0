/*
 * Walks the launcher path under Robolectric: the chooser that opens welcome pager A, the pager's
 * three pages, the splash's delayed launch of the menu, the home dashboard's memory and storage
 * figures, and the toolbar items of a chosen entry. Before each test, the engine service is
 * created and its binder is registered for the OpenAVLService component, so activities that bind
 * to it receive that binder. nextStarted reads launches one at a time from the application's
 * queue, so a null result means nothing was started.
 */
package com.obrotro.av.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import com.obrotro.av.app.adapter.DrawlerModel;
import com.obrotro.av.app.androidassistant.fragment.HomeFragment;
import com.obrotro.av.app.avl.OpenAVLService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

/**
 * The launcher's path: welcome pager, splash and the main menu's home dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Before
    public void hostBindsTheEngineService() {
        OpenAVLService service = Robolectric.buildService(OpenAVLService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), OpenAVLService.class),
                service.onBind(new Intent()));
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void launcherShowsThePagerOnceThenGoesStraightToTheSplash() {
        // The first launch opens pager A and posts one notification.
        Robolectric.buildActivity(WelcomeChooser.class).setup();
        Intent welcome = nextStarted();
        assertEquals(WelcomeContainerActivityA.class.getName(), welcome.getComponent().getClassName());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        ActivityController<WelcomeContainerActivityA> controller = Robolectric
                .buildActivity(WelcomeContainerActivityA.class, welcome).setup();
        WelcomeContainerActivityA pager = controller.get();
        for (int page = 0; page < 3; page++) {
            if (page == 1) {
                pager = controller.recreate().get(); // a rotation keeps the pager on its page
            }
            ViewPager viewPager = (ViewPager) pager.findViewById(R.id.viewPager);
            assertEquals(page, viewPager.getCurrentItem());
            // Nothing launches until continue is pressed on the last page.
            assertEquals(null, nextStarted());
            pager.getSupportFragmentManager().getFragments().get(page).getView()
                    .findViewById(R.id.continueButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Once the pager has been completed, a new pager goes straight to the splash.
        Robolectric.buildActivity(WelcomeContainerActivityA.class).setup();
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void splashOpensTheMenuWhoseHomeShowsMemoryAndStorage() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Nothing starts until the splash's two-second delay has passed on the main looper.
        assertEquals(null, nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent menu = nextStarted();
        assertEquals(NewMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("FROM_SPLASH", false));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GiB of available memory shows as Free: 4.00 GB, formatted in the default locale.
        memory.availMem = 4L * 1024 * 1024 * 1024;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // A data partition of 1000 blocks with 250 available: used is 1000 - 250 = 750 blocks, so
        // 750 / 1000 gives 75% used, and each block counts 4096 bytes in the totals.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);

        NewMenuActivity activity = Robolectric.buildActivity(NewMenuActivity.class, menu).setup().get();
        // The menu opens at position 0, with HomeFragment in content_frame.
        assertEquals(0, activity.getCurrentPosition());
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        assertNotNull(home);
        assertEquals("Free: " + String.format("%.2f", 4f) + " GB", text(activity, R.id.txtFree));
        assertEquals("Total: " + android.text.format.Formatter.formatFileSize(activity, 1000L * 4096),
                text(activity, R.id.txtROMTotal));
        assertEquals("75% used", text(activity, R.id.txtROMPorcUsed));
        assertEquals(android.text.format.Formatter.formatFileSize(activity, 750L * 4096) + "/"
                + android.text.format.Formatter.formatFileSize(activity, 1000L * 4096),
                text(activity, R.id.txtROMUsed));
    }

    @Test
    public void actionBarCarriesTheMenuAndTheShownEntrysItems() {
        NewMenuActivity activity = Robolectric.buildActivity(NewMenuActivity.class).setup().get();
        // Selecting the OPTIMIZE entry at position 5 must add its action_killselected item
        // alongside action_update.
        activity.selectTab(DrawlerModel.Type.OPTIMIZE, 5);
        shadowOf(Looper.getMainLooper()).idle();
        // The toolbar is found by walking the decor view, since the test holds no direct reference
        // to it.
        Menu menu = toolbar(activity.getWindow().getDecorView()).getMenu();
        assertNotNull(menu.findItem(R.id.action_update));
        assertNotNull(menu.findItem(R.id.action_killselected));
    }

    /**
     * A depth-first search that returns the first Toolbar found, or null if the tree has none; for
     * a view that is not a ViewGroup the loop ends at once.
     */
    private Toolbar toolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Toolbar found = toolbar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String text(NewMenuActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
