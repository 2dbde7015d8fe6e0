/*
 * Drives the prompt screen under Robolectric and checks both buttons: yes must end with an error
 * toast, leave the subscribed preference false, start no screen and keep the prompt open, while no
 * must finish it. Each test builds a fresh screen through start.
 */
package com.obrotro.av.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrotro.av.app.utils.PLConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The threat reminder's screen: its yes goes through the billing stand-in, its no closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PromptPurchaseTest {

    @Before
    public void holdTheCleaningTasks() {
        // AsyncTasks run on this paused executor, which queues their work without running it, so
        // that background work does not run during a test.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
    }

    /**
     * setup takes the activity through create, start and resume before the main looper is idled.
     */
    private PromptStartActivity start() {
        PromptStartActivity prompt = Robolectric.buildActivity(PromptStartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // billing setup and inventory answer
        return prompt;
    }

    @Test
    public void yesEndsUnpaidAndTheUserStaysUnsubscribed() {
        PromptStartActivity prompt = start();
        prompt.findViewById(R.id.yesbutton).performClick();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing"));
        assertFalse(PLApplication.getBoolFromPrefs(PLConstants.SUBSCRIBED));
        // Null means the yes click started no other screen.
        assertNull(shadowOf(prompt).getNextStartedActivity());
        assertFalse(prompt.isFinishing());
    }

    @Test
    public void noCloses() {
        PromptStartActivity prompt = start();
        prompt.findViewById(R.id.nobutton).performClick();
        assertTrue(prompt.isFinishing());
    }
}
