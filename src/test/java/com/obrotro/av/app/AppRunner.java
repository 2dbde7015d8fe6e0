package com.obrotro.av.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Starts the app under Robolectric, its host here: the activity named by -Dactivity (the launcher
 * by default), then each activity it starts, over the one before; a screen that finishes closes and
 * the one under it shows again. Another app's screen that it asks for is printed and the current
 * screen stays. -Dclick lists steps in turn: texts to tap, as a finger would (a drawer entry's title
 * selects it, a menu entry's title selects that entry), and the device's Back key, typing, waits,
 * installs, the boot, another app opened and a notification tapped. -Dapps installs the device's
 * own apps and -Dfiles puts files on its storage first. Services that the app starts run, its alarms
 * fire as time passes, and its manifest receivers get the system's broadcasts. Each screen's class
 * name and texts, new toasts and notifications are printed and its picture written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowProcessMemory.class)
public class AppRunner {

    private int screens;
    private int toasts;
    /** The app's screens, the last on top. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Whether the top screen is in front; those below index behind were left behind another app. */
    private boolean front;
    private int behind;
    /** The time that steps made the device wait, in milliseconds. */
    private long waited;
    private final Map<String, Service> services = new HashMap<>();
    private int startIds;
    private final Set<Notification> notified = new HashSet<>();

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
        putFiles(System.getProperty("files", ""));
        String[] steps = System.getProperty("click", "").split(",");
        int nextStep = 0;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app, System.getProperty("activity", WelcomeChooser.class.getName()));
        Intent started;
        while (screens < 20 + steps.length) {
            if (close(intent == null)) {
                // The screen under the closed one is shown again.
            } else if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                start(intent);
            } else if (intent != null) {
                // Another app's screen: the system's, not this app's, so the current screen stays.
                System.out.println("-- asks the system: " + intent.getAction() + " " + intent.getData());
            } else if ((started = shadowOf(app).getNextStartedService()) != null) {
                startService(started);
            } else if (nextStep < steps.length && !steps[nextStep].isEmpty()) {
                step(steps[nextStep++]);
                show(shown());
            } else {
                break;
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** The app's screen in front, or null while none is (another app was opened, or all closed). */
    private Activity shown() {
        return front && !stack.isEmpty() ? stack.get(stack.size() - 1).get() : null;
    }

    /** As on a device, the screen left pauses before the next one starts, then stops. */
    private void start(Intent intent) throws Exception {
        ActivityController<? extends Activity> left = front ? stack.get(stack.size() - 1).pause() : null;
        toFront(intent);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        if (left != null) {
            left.stop();
        }
        stack.add(screen);
        front = true;
        show(screen.get());
    }

    /**
     * Destroys each screen that finished; when the one in front did, the screen under it resumes
     * and shows again, unless another app was opened since or another screen is starting.
     */
    private boolean close(boolean resume) throws Exception {
        boolean wasFront = front;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> screen = stack.remove(i);
                if (front && i == stack.size()) {
                    screen.pause().stop();
                    front = false;
                }
                screen.destroy();
                if (i < behind) {
                    behind--;
                }
                System.out.println("-- closed: " + screen.get().getClass().getName());
            }
        }
        if (wasFront && !front && resume && stack.size() > behind) {
            front = true;
            toFront(stack.get(stack.size() - 1).get().getIntent());
            show(stack.get(stack.size() - 1).restart().resume().get());
            return true;
        }
        return false;
    }

    /** The app's task, or another app's, becomes the device's most recent task. */
    private void toFront(Intent base) {
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.baseIntent = base;
        task.origActivity = base.getComponent();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setRecentTasks(Collections.singletonList(task));
    }

    /** The system creates the service on its first start, then hands it each start, as its own. */
    private void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        if (name.equals(OpenAVLService.class.getName())) {
            // Robolectric lists a bind as a start too; the engine service is only bound, as above.
            return;
        }
        Service service = services.get(name);
        if (service == null) {
            service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
            services.put(name, service);
        }
        System.out.println("-- service: " + name);
        service.onStartCommand(intent, 0, ++startIds);
        report();
    }

    /** One step of -Dclick: the system's and the user's acts beside taps, else a tap. */
    private void step(String step) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (!step.equals("back") && !step.equals("boot") && !step.matches("(wait|install|open|notification):.*")
                && !step.contains("=")) {
            tap(shown(), step);
            return;
        }
        System.out.println("-- step \"" + step + "\"");
        if (step.equals("back")) {
            // The Back key goes to the topmost window: a dialog or popup, else the screen.
            View window = windows(shown()).get(0);
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.equals("boot")) {
            broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        } else if (step.startsWith("wait:")) {
            pass(Duration.ofSeconds(Long.parseLong(step.substring(5))));
        } else if (step.startsWith("install:")) {
            install(step.substring(8));
            broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + step.substring(8).split(":")[0])));
        } else if (step.startsWith("open:")) {
            for (PackageInfo info : app.getPackageManager().getInstalledPackages(0)) {
                if (step.substring(5).contentEquals(info.applicationInfo.loadLabel(app.getPackageManager()))) {
                    toFront(app.getPackageManager().getLaunchIntentForPackage(info.packageName));
                    if (front) {
                        stack.get(stack.size() - 1).pause().stop();
                        front = false;
                    }
                    behind = stack.size();
                    return;
                }
            }
            throw new IllegalStateException("No app is labelled \"" + step.substring(5) + "\"");
        } else if (step.startsWith("notification:")) {
            for (Notification posted : notifications().getAllNotifications()) {
                if (step.substring(13).contentEquals(shadowOf(posted).getContentTitle())
                        || step.substring(13).contentEquals(shadowOf(posted).getContentText())) {
                    posted.contentIntent.send();
                    return;
                }
            }
            throw new IllegalStateException("No notification shows \"" + step.substring(13) + "\"");
        } else {
            type(shown(), step.substring(0, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
        }
    }

    /** The system's broadcast: each receiver of the manifest that takes it gets it, a new instance each. */
    private void broadcast(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        }
    }

    /**
     * Copies each file, given as path on the device's storage:file here[:days old], to that path
     * under the device's external storage, dated that many days back; a path ending in / is an
     * empty folder.
     */
    private void putFiles(String files) throws Exception {
        for (String entry : files.split(",")) {
            if (entry.isEmpty()) {
                continue;
            }
            String[] part = entry.split(":");
            // Robolectric keeps the public downloads folder apart from the rest of the storage.
            String downloads = Environment.DIRECTORY_DOWNLOADS + "/";
            File file = part[0].startsWith(downloads) ? new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), part[0].substring(downloads.length()))
                    : new File(Environment.getExternalStorageDirectory(), part[0]);
            if (part[0].endsWith("/")) {
                file.mkdirs();
                continue;
            }
            file.getParentFile().mkdirs();
            Files.copy(Paths.get(part[1]), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (part.length > 2) {
                file.setLastModified(System.currentTimeMillis() - Long.parseLong(part[2]) * AlarmManager.INTERVAL_DAY);
            }
        }
    }

    /**
     * Time passes on the device: the main looper runs through it, with real pauses for the app's
     * background threads to answer, and each alarm that falls due in it fires once (a repeating
     * one stays set). The wall clock that alarms keep is this machine's, moved on by all waits.
     */
    private void pass(Duration time) throws Exception {
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(time.dividedBy(6));
            Thread.sleep(300);
        }
        waited += time.toMillis();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            if (alarm.triggerAtTime <= (wallClock ? System.currentTimeMillis() + waited
                    : SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(alarm);
            }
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

    /** Three seconds of the device's time, then the screen in front, unless none is or it had already finished, is printed. */
    private void show(Activity activity) throws Exception {
        // What the step posted, such as a tap's click, runs first.
        shadowOf(Looper.getMainLooper()).idle();
        boolean gone = activity == null || activity.isFinishing();
        pass(Duration.ofSeconds(3));
        if (gone) {
            report();
            return;
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen " + (++screens) + ": " + activity.getClass().getName());
        printTexts(root);
        for (View window : windowsAbove(activity)) {
            printTexts(window);
        }
        report();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir,
                screens + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** New toasts, and each notification that the app posted since. */
    private void report() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("-- toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        }
        for (Notification posted : notifications().getAllNotifications()) {
            if (notified.add(posted)) {
                System.out.println("-- notification: " + shadowOf(posted).getContentTitle() + ": "
                        + shadowOf(posted).getContentText());
            }
        }
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof EditText && ((EditText) view).getHint() != null) {
            // An empty text field shows its name.
            System.out.println("   [" + ((EditText) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Taps the text where it shows: in a showing dialog or popup first, then on the screen, then as
     * an options-menu entry of that title; last a view off screen, where a shown list's row is scrolled
     * into view and touched, and a hidden list's row is clicked as an item of its list.
     */
    private void tap(Activity activity, String text) {
        System.out.println("-- tap \"" + text + "\"");
        for (View window : windows(activity)) {
            View target = find(window, text, true, false);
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
        View target = find(activity.getWindow().getDecorView(), text, false, false);
        if (target == null) {
            throw new IllegalStateException("No view shows \"" + text + "\"");
        }
        if (!(target instanceof AdapterView)) {
            target.performClick();
        }
    }

    /** Types the text into the field of that hint (or text), looked up as taps are, replacing what it held. */
    private void type(Activity activity, String field, String text) {
        View target = null;
        for (View window : windows(activity)) {
            target = target != null ? target : find(window, field, true, true);
        }
        target = target != null ? target : find(activity.getWindow().getDecorView(), field, false, true);
        if (target == null) {
            throw new IllegalStateException("No text field is named \"" + field + "\"");
        }
        ((EditText) target).setText(text);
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

    /** The showing dialogs and popups of the screen, the topmost first, then the screen. */
    private List<View> windows(Activity activity) {
        if (activity == null) {
            throw new IllegalStateException("No screen of the app is in front");
        }
        List<View> windows = windowsAbove(activity);
        windows.add(activity.getWindow().getDecorView());
        return windows;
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

    private View find(View view, String text, boolean onScreen, boolean field) {
        // A text view by its text; an icon by its description, as a screen reader tells it; a text
        // field by its hint, or its text when it has none.
        CharSequence shown = field ? (!(view instanceof EditText) ? null : TextUtils.isEmpty(((EditText) view)
                .getHint()) ? ((EditText) view).getText() : ((EditText) view).getHint())
                : view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (shown != null && text.contentEquals(shown)
                && (!onScreen || view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return view;
        }
        if (view instanceof AdapterView && !onScreen && !field) {
            // Rows off screen or not laid out yet: a shown list is scrolled, as a swipe would, until the
            // row's text shows, which is then touched; an entry of a list not shown, such as the closed
            // drawer's, is selected.
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (find(row, text, false, false) == null) {
                    continue;
                }
                if (!(list instanceof AbsListView) || !list.isShown()
                        || !list.getGlobalVisibleRect(new android.graphics.Rect())) {
                    list.performItemClick(row, i, list.getItemIdAtPosition(i));
                    return list;
                }
                View scrolled = find(list, text, true, false);
                for (int swipes = 0; scrolled == null && swipes < list.getAdapter().getCount(); swipes++) {
                    int down = i < list.getFirstVisiblePosition() ? -1 : 1;
                    ((AbsListView) list).scrollListBy(down * list.getHeight() / 2);
                    shadowOf(Looper.getMainLooper()).idle();
                    scrolled = find(list, text, true, false);
                }
                if (scrolled != null) {
                    touch(list.getRootView(), scrolled);
                    return list;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, onScreen, field);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
