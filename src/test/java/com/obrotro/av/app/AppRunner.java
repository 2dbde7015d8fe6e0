package com.obrotro.av.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrotro.av.app.androidassistant.ShadowProcessMemory;
import com.obrotro.av.app.avl.OpenAVLService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts the app under Robolectric, its host here: the activity named by -Dactivity (the launcher
 * by default), then each activity it starts; another app's screen that it asks for is printed and
 * the current screen stays. -Dclick lists texts to tap in turn, as a finger would (a drawer entry's
 * title selects it, a menu entry's title selects that entry). -Dapps installs the device's own
 * apps first. Each screen's class name, texts and new toasts are printed and its picture written
 * to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowProcessMemory.class)
public class AppRunner {

    private int screens;
    private int toasts;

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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        install(System.getProperty("apps", ""));
        String[] clicks = System.getProperty("click", "").split(",");
        int nextClick = 0;
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                System.getProperty("activity", WelcomeChooser.class.getName()));
        ActivityController<? extends Activity> shown = null;
        Activity activity = null;
        while (screens < 20) {
            if (intent != null && intent.getComponent() != null && intent.getComponent().getPackageName()
                    .equals(RuntimeEnvironment.getApplication().getPackageName())) {
                // As on a device, the screen left pauses before the next one starts, then stops.
                ActivityController<? extends Activity> left = shown == null ? null : shown.pause();
                shown = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup();
                if (left != null) {
                    left.stop();
                }
                activity = show(shown.get());
            } else if (intent != null) {
                // Another app's screen: the system's, not this app's, so the current screen stays.
                System.out.println("-- asks the system: " + intent.getAction() + " " + intent.getData());
            } else if (nextClick < clicks.length && !clicks[nextClick].isEmpty()) {
                tap(activity, clicks[nextClick++]);
                show(activity);
            } else {
                break;
            }
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    /**
     * Installs the device's own apps, each given as package:label:apk file[:PERMISSION+...[:MB]]:
     * its APK is that file, it asks for those android.permission permissions, has a launcher entry
     * and a plain icon, and runs one background process (of MB megabytes when given).
     */
    private void install(String apps) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(am.getRunningAppProcesses());
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String app : apps.split(",")) {
            if (app.isEmpty()) {
                continue;
            }
            String[] part = app.split(":");
            PackageInfo info = new PackageInfo();
            info.packageName = part[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = part[0];
            info.applicationInfo.processName = part[0];
            info.applicationInfo.nonLocalizedLabel = part[1];
            info.applicationInfo.sourceDir = new File(part[2]).getAbsolutePath();
            info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
            if (part.length > 3 && !part[3].isEmpty()) {
                info.requestedPermissions = ("android.permission." + part[3])
                        .replace("+", "+android.permission.").split("\\+");
            }
            pm.installPackage(info);
            ComponentName launcher = new ComponentName(part[0], part[0] + ".Main");
            pm.addActivityIfNotPresent(launcher);
            IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(launcher, main);
            GradientDrawable icon = new GradientDrawable();
            icon.setShape(GradientDrawable.OVAL);
            icon.setColor(Color.rgb(33, 150, 243));
            icon.setSize(96, 96);
            pm.setApplicationIcon(part[0], icon);
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(part[0],
                    2000 + processes.size(), new String[] { part[0] });
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
            processes.add(process);
            if (part.length > 4) {
                ShadowProcessMemory.PSS_KB.put(process.pid, Integer.parseInt(part[4]) * 1024);
            }
        }
        shadowOf(am).setProcesses(processes);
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
        for (View window : windowsAbove(activity)) {
            printTexts(window);
        }
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("-- toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        }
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
     * Taps the text where it shows: in a showing dialog or popup first, then on the screen, then as
     * an options-menu entry of that title; last a view off screen, where a list row is clicked as an
     * item of its list.
     */
    private void tap(Activity activity, String text) {
        System.out.println("-- tap \"" + text + "\"");
        List<View> windows = windowsAbove(activity);
        windows.add(activity.getWindow().getDecorView());
        for (View window : windows) {
            View target = find(window, text, true);
            if (target != null) {
                touch(window, target);
                return;
            }
        }
        Menu menu = menu(activity.getWindow().getDecorView());
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (text.contentEquals(menu.getItem(i).getTitle())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                return;
            }
        }
        View target = find(activity.getWindow().getDecorView(), text, false);
        if (target == null) {
            throw new IllegalStateException("No view shows \"" + text + "\"");
        }
        if (!(target instanceof AdapterView)) {
            target.performClick();
        }
    }

    /** A finger's touch, down then up, at the view's centre, sent to its window. */
    private void touch(View window, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(down);
        window.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** The showing dialogs and popups of the activity, the topmost first. */
    private List<View> windowsAbove(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        List<View> windows = new ArrayList<>();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if (window != decor && window.isShown() && (params.token == decor.getWindowToken()
                    || params.token == activity.getWindow().getAttributes().token)) {
                windows.add(window);
            }
        }
        Collections.reverse(windows);
        return windows;
    }

    /** The options menu that the screen's action bar holds, with its overflow entries. */
    private Menu menu(View view) {
        if (view instanceof android.widget.Toolbar) {
            return ((android.widget.Toolbar) view).getMenu();
        }
        if (view instanceof android.support.v7.widget.Toolbar) {
            return ((android.support.v7.widget.Toolbar) view).getMenu();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Menu found = menu(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View find(View view, String text, boolean onScreen) {
        // A text view by its text; an icon by its description, as a screen reader tells it.
        CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (shown != null && text.contentEquals(shown)
                && (!onScreen || view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect()))) {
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
