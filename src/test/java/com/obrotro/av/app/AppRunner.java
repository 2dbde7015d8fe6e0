package com.obrotro.av.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obrotro.av.app.avl.OpenAVLService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Starts the app under Robolectric, its host here: the activity named by -Dactivity (the launcher
 * by default), then each activity it starts. -Dclick lists texts to tap in turn, as a user would
 * (a drawer entry's title selects it). Each screen's class name and texts are printed and its
 * picture written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    private int screens;

    @Test
    public void run() throws Exception {
        // The host's part of binding: the engine service's binder answers the app's bindService.
        OpenAVLService service = Robolectric.buildService(OpenAVLService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), OpenAVLService.class),
                service.onBind(new Intent()));
        // The device's memory and storage figures are this machine's.
        File disk = new File("/");
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (disk.getTotalSpace() / 4096),
                (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith("MemAvailable:")) {
                memory.availMem = Long.parseLong(line.replaceAll("\\D", "")) * 1024;
            } else if (line.startsWith("MemTotal:")) {
                memory.totalMem = Long.parseLong(line.replaceAll("\\D", "")) * 1024;
            }
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        String[] clicks = System.getProperty("click", "").split(",");
        int nextClick = 0;
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                System.getProperty("activity", WelcomeChooser.class.getName()));
        Activity activity = null;
        while (intent != null && screens < 20) {
            activity = show(Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get());
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (intent == null && nextClick < clicks.length && !clicks[nextClick].isEmpty()) {
                tap(activity.getWindow().getDecorView(), clicks[nextClick++]);
                show(activity);
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
    }

    private Activity show(Activity activity) throws Exception {
        // Three seconds of the app's time, with real pauses for its background threads to answer.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(300);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen " + (++screens) + ": " + activity.getClass().getName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir,
                screens + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Taps the view on screen that shows the text, else one off screen; a list row is tapped as an
     * item of its list.
     */
    private void tap(View root, String text) {
        System.out.println("-- tap \"" + text + "\"");
        View target = find(root, text, true);
        if (target == null) {
            target = find(root, text, false);
        }
        if (target == null) {
            throw new IllegalStateException("No view shows \"" + text + "\"");
        }
        if (!(target instanceof AdapterView)) {
            target.performClick();
        }
    }

    private View find(View view, String text, boolean onScreen) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && (!onScreen || view.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return view;
        }
        if (view instanceof AdapterView && !onScreen) {
            // Rows a list has not laid out yet, such as drawer entries below the screen's end.
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (find(row, text, false) != null) {
                    list.performItemClick(row, i, list.getItemIdAtPosition(i));
                    return list;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
