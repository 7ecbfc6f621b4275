/*
 * Runs the app under Robolectric and replays a script of a person's commands against it, keeping
 * its own activity back stack in step with what the app starts and finishes. run starts the
 * launcher screen, then calls step and settle for each script line; settle idles the main looper,
 * starts queued activities and services, closes finishing screens, and fires due alarms and jobs
 * until the app goes quiet. stack, requestCodes and startIntents always change together, one entry
 * per screen. RunnerApp copies run.data into the app's data directory at start, and keepData
 * copies it back at the end.
 */
package lanbevo.getpregnant.getbaby.flo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runners.model.InitializationError;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import lanbevo.getpregnant.getbaby.flo.base.App;

/**
 * Starts the app the way Android does (the manifest's App, then the launcher SplashActivity) and lets a
 * person drive it from a script file. Not a test: it asserts nothing, and runs only when named:
 * <pre>mvn -q test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false -Drun.script=FILE [-Drun.data=DIR] [-Drun.locale=fr]</pre>
 * Commands, one a line: tap ID|TEXT|X,Y, type ID TEXT, swipe ID DX [DY], back, menu ID|TITLE, wait [MS], print, screenshot FILE,
 * notifications, home, launch, grant PERMISSION, broadcast ACTION, push KEY=VALUE... (README). The app's data is kept in run.data.
 */
@RunWith(AppRunner.Phone.class)
@Config(application = AppRunner.RunnerApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    /** The phone: its system language (-Drun.locale) is set before the app starts. */
    public static class Phone extends RobolectricTestRunner {
        public Phone(Class<?> test) throws InitializationError {
            super(test);
        }

        @Override
        protected Config buildGlobalConfig() {
            // The qualifiers are the run.locale property, or empty when it is unset, so
            // Robolectric applies that language to the device configuration.
            return new Config.Builder().setQualifiers(System.getProperty("run.locale", "")).build();
        }
    }

    /** The app's own App; only brings the kept data in before App starts, as a phone keeps it between starts. */
    public static class RunnerApp extends App {
        @Override
        protected void attachBaseContext(Context base) {
            if (System.getProperty("run.locale") != null) { // the phone's language, before the app reads it
                java.util.Locale.setDefault(java.util.Locale.forLanguageTag(System.getProperty("run.locale")));
            }
            // The copy has to come after super.attachBaseContext, because getDataDir goes through
            // the base context that this call sets.
            super.attachBaseContext(base);
            File data = dataFolder();
            copy(new File(data, "app"), getDataDir());
            File external = new File(data, "external").getAbsoluteFile(); // the mounted external storage lies in run.data
            external.mkdirs();
            // Both the external storage directory and its public directory point at the same
            // folder, which is reported as mounted.
            ShadowEnvironment.setExternalStorageDirectory(external.toPath());
            ShadowEnvironment.setExternalStoragePublicDirectory(external.toPath());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            System.setProperty("firebase.storage.dir", new File(data, "cloud").getAbsolutePath());
            // attachBaseContext runs before the Application's onCreate, so the local servers
            // already answer when App starts.
            servers.LocalServers.start(new File(data, "servers"));
        }
    }

    /** Thrown where the app ends its process. */
    static class ProcessEnded extends RuntimeException {
        ProcessEnded(String how) {
            super(how);
        }
    }

    /**
     * The back stack, bottom first; its last entry is the top screen returned by controller.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<int[]> requestCodes = new ArrayList<>(); // per stack entry: {forResult, requestCode}
    /**
     * The intent each entry was started with; finish passes it to receiveResult along with the
     * result.
     */
    private final List<Intent> startIntents = new ArrayList<>();
    private final List<Context> contexts = new ArrayList<>(); // the app's contexts: each has its own alarm and job services here
    /**
     * Due time in elapsed-realtime milliseconds for each pending job, set the first time dueWork
     * sees the job. The map is keyed by the JobInfo instance itself, not by equals.
     */
    private final Map<JobInfo, Long> jobsDue = new IdentityHashMap<>();
    private Application app;
    private Intent launcher;
    private boolean away; // the app is in the background
    private long skipped; // how far `wait` moved the phone's clock past the real one
    /**
     * volatile so that a System.exit on one of the app's own threads is seen by the runner's loop;
     * checkProcess turns it into ProcessEnded.
     */
    private volatile String exited;

    static File dataFolder() {
        // Defaults to target/run-data, relative to the working directory.
        return new File(System.getProperty("run.data", "target/run-data"));
    }

    @Test
    public void run() throws Exception {
        // Without run.script the method only prints a note and returns, so an ordinary test run
        // passes through it.
        String script = System.getProperty("run.script");
        if (script == null) {
            System.out.println("AppRunner: no -Drun.script=FILE given");
            return;
        }
        app = RuntimeEnvironment.getApplication();
        // The Application is the first context whose alarm and job services dueWork checks.
        contexts.add(app);
        ResolveInfo home = new ResolveInfo(); // the phone's home screen app
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = home.activityInfo.name = "com.android.launcher3";
        // Registering a home screen app lets a HOME intent resolve to com.android.launcher3, which
        // settle treats as the app going to the background.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        // The previous security manager is saved and restored in finally; the guard installed here
        // turns System.exit into ProcessEnded.
        SecurityManager previous = System.getSecurityManager();
        installExitGuard();
        try {
            launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The first screen starts with no caller and request code 0.
            start(launcher, null, 0);
            settle();
            for (String line : Files.readAllLines(new File(script).toPath())) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                step(line);
                // settle runs after every command, so the app has reacted before the next command
                // is read.
                settle();
            }
        } catch (ProcessEnded e) {
            System.out.println("The app ended its process (" + e.getMessage() + "); the run ends here, as a phone would end the app.");
        } finally {
            System.setSecurityManager(previous);
            // Because this is in finally, the data is kept whether the script ends, throws, or the
            // app ends its process.
            keepData();
        }
    }

    private void step(String line) throws Exception {
        // Splits at most in two: "tap 10,20" gives command tap and argument 10,20, and a bare
        // "back" gives an empty argument.
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        // Screen commands are refused when no activity is on the stack or the app is away; wait,
        // home, launch and the system commands still run.
        if ((stack.isEmpty() || away) && Arrays.asList("tap", "type", "swipe", "back", "menu", "print", "screenshot").contains(parts[0])) {
            System.out.println("  the phone shows its home screen, not the app");
            return;
        }
        switch (parts[0]) {
            case "tap":
                tap(arg);
                break;
            case "type": {
                // The first word names the field and the rest is the text: "type email a b" puts
                // "a b" into email, and a missing text clears the field.
                String[] a = arg.split("\\s+", 2);
                View v = find(a[0]);
                if (v instanceof TextView) {
                    v.requestFocus();
                    ((TextView) v).setText(a.length > 1 ? a[1] : "");
                } else {
                    System.out.println("  no text field " + a[0]);
                }
                break;
            }
            case "swipe": {
                String[] a = arg.split("\\s+");
                // A missing DY makes a purely horizontal swipe, and swipe reports by itself when
                // no view was found.
                swipe(find(a[0]), Integer.parseInt(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 0);
                break;
            }
            case "back":
                back();
                break;
            case "menu":
                menu(arg);
                break;
            case "wait":
                // A wait with no number lasts 1000 ms.
                passTime(arg.isEmpty() ? 1000 : Long.parseLong(arg));
                break;
            case "print":
                print();
                break;
            case "screenshot":
                screenshot(arg);
                break;
            case "notifications":
                notifications();
                break;
            case "home": // the home button
                if (!stack.isEmpty() && !away) {
                    // The top screen is paused then stopped, as on leaving; when the app is
                    // already away this is skipped, so the screen is not stopped twice.
                    controller().pause().stop();
                }
                away = true;
                break;
            case "launch": // the launcher icon
                if (stack.isEmpty()) {
                    // With every screen gone, launch starts the launcher intent anew; otherwise
                    // the top screen comes back with restart and resume.
                    start(launcher, null, 0);
                } else if (away) {
                    controller().restart().resume();
                }
                away = false;
                break;
            case "grant": // the person allows it in the system settings
                // A bare name such as CAMERA becomes android.permission.CAMERA, and a name
                // containing a dot is used as given.
                shadowOf(app).grantPermissions(arg.contains(".") ? arg : "android.permission." + arg);
                break;
            case "broadcast": // the system's broadcast to the app's receivers
                app.sendBroadcast(new Intent(arg));
                break;
            case "push":
                push(arg);
                break;
            default:
                System.out.println("  unknown command " + parts[0]);
        }
    }

    // ---- activities, as Android runs them ----

    /** As Android: the screen below pauses, the new one is created, started and resumed, then the one below stops. */
    private void start(Intent intent, Activity caller, int requestCode) {
        // There is a screen below to pause and stop only when the app is in front; after home,
        // nothing is shown.
        ActivityController<? extends Activity> below = stack.isEmpty() || away ? null : controller();
        Class<? extends Activity> cls;
        try {
            // An explicit component gives the class; otherwise the package manager resolves the
            // intent, and a class that cannot be loaded is printed and not started.
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("  no activity " + intent);
            return;
        }
        if (below != null) {
            below.pause();
        }
        Parcel parcel = Parcel.obtain(); // the new screen's own copy of the intent, as it comes through the system
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // setClassName fixes the resolved class on the copy, while the caller's own intent is what
        // goes into startIntents.
        Intent copy = Intent.CREATOR.createFromParcel(parcel).setClassName(app, cls.getName());
        parcel.recycle();
        // The activity's class loader lets parcelable extras of the app's own classes be read back
        // from the copy.
        copy.setExtrasClassLoader(cls.getClassLoader());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, copy);
        stack.add(c);
        // forResult is 1 only when a caller is given, and finish returns a result to the screen
        // below only in that case.
        requestCodes.add(new int[]{caller != null ? 1 : 0, requestCode});
        startIntents.add(intent);
        // Each activity joins contexts, so alarms and jobs it schedules through itself are found
        // by dueWork.
        contexts.add(c.get());
        // setup takes the new screen through create, start and resume before the screen below is
        // stopped.
        c.setup();
        if (below != null) {
            below.stop();
        }
    }

    private ActivityController<? extends Activity> controller() {
        return stack.get(stack.size() - 1);
    }

    private Activity activity() {
        return stack.isEmpty() ? null : controller().get();
    }

    /** Runs the main looper and the work it waits for, starts what the app started, closes what it finished. */
    private void settle() throws InterruptedException {
        // quiet counts rounds in a row with no change and an idle looper; five quiet rounds, or
        // 400 rounds in all, end the loop.
        for (int quiet = 0, rounds = 0; quiet < 5 && rounds < 400; rounds++) {
            shadowOf(Looper.getMainLooper()).idle();
            checkProcess();
            dueWork();
            boolean changed = false;
            Intent next;
            // getNextStartedActivity hands out the app's started activities one at a time until
            // the queue is empty.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                Activity caller = activity();
                int requestCode = -1;
                if (caller != null) {
                    // A start for result counts only when its intent matches next by filterEquals;
                    // otherwise requestCode stays -1 and the start is treated as plain.
                    ShadowActivity.IntentForResult r = shadowOf(caller).getNextStartedActivityForResult();
                    if (r != null && r.intent.filterEquals(next)) {
                        requestCode = r.requestCode;
                    }
                }
                // An implicit intent that resolves to nothing, or to another package, goes to the
                // system and is printed instead of started.
                if (next.getComponent() == null) {
                    ResolveInfo own = app.getPackageManager().resolveActivity(next, 0);
                    if (own == null || !app.getPackageName().equals(own.activityInfo.packageName)) {
                        System.out.println("  the app hands to the system: " + describe(next));
                        if (!stack.isEmpty() && !away) { // another app comes to the front; the person comes back
                            controller().pause().stop();
                            // Only the home app leaves the app away; any other app counts as
                            // opened and then left, so the top screen comes back at once.
                            away = own != null && own.activityInfo.packageName.equals("com.android.launcher3");
                            if (requestCode >= 0) {
                                // A caller waiting for a result gets RESULT_CANCELED with no data.
                                shadowOf(caller).receiveResult(next, Activity.RESULT_CANCELED, null);
                            }
                            if (!away) {
                                controller().restart().resume();
                            }
                        }
                        continue;
                    }
                }
                start(next, requestCode >= 0 ? caller : null, requestCode);
                changed = true;
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                startService(next);
                changed = true;
            }
            // The walk goes from the top down, so removing entry i leaves the lower indexes valid.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing() || a.isDestroyed()) {
                    finish(i);
                    changed = true;
                }
            }
            // Any change, or work still queued on the main looper, resets the quiet count.
            if (changed || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = 0;
            } else {
                quiet++;
                Thread.sleep(20); // work on the app's own threads
            }
        }
    }

    /** As Android: the closing screen pauses, the one below gets its result and resumes, then the closing one stops and goes. */
    private void finish(int i) {
        ActivityController<? extends Activity> c = stack.remove(i);
        int[] rc = requestCodes.remove(i);
        Intent started = startIntents.remove(i);
        Activity a = c.get();
        // top is true only when the closing entry was the last one and the app is in front; after
        // the remove, i == stack.size() holds exactly for the former top.
        boolean top = i == stack.size() && !away;
        // An activity that is already destroyed is not paused again.
        if (!a.isDestroyed() && top) {
            c.pause();
        }
        // Only an activity started for result with a screen below it delivers its result code and
        // data to that screen, together with the intent it was started with.
        if (i > 0 && rc[0] == 1) {
            shadowOf(stack.get(i - 1).get()).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        }
        // The screen below is restarted and resumed before the closing one stops.
        if (top && !stack.isEmpty()) {
            controller().restart().resume();
        }
        // A top screen is stopped and then destroyed; a screen underneath was already stopped, so
        // it is only destroyed.
        if (!a.isDestroyed()) {
            (top ? c.stop() : c).destroy();
        }
    }

    private void startService(Intent intent) {
        try {
            // Each service is built, created and sent one start command with flags 0 and start id
            // 1; a failure is printed and the run goes on.
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            contexts.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
        } catch (Exception e) {
            System.out.println("  service " + intent.getComponent() + ": " + e);
        }
    }

    private void checkProcess() {
        if (exited != null) {
            throw new ProcessEnded(exited);
        }
        // ShadowProcess records a Process.killProcess on the app's own pid.
        if (ShadowProcess.wasKilled(Process.myPid())) {
            throw new ProcessEnded("Process.killProcess");
        }
    }

    @SuppressWarnings("removal")
    private void installExitGuard() {
        // checkPermission allows everything, so only exit is intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // exited is set before the throw, so even if the app's code catches ProcessEnded,
                // the next checkProcess still ends the run.
                exited = "System.exit(" + status + ")";
                throw new ProcessEnded(exited);
            }
        });
    }

    // ---- what a person does ----

    /** The top window: a shown popup or dialog over the top activity, else the activity's own window. */
    private View topWindow() {
        // Checked in order: a showing popup, then a showing dialog, then the activity. Only the
        // latest popup and the latest dialog are looked at.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup.getContentView().getRootView();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return activity().getWindow().getDecorView();
    }

    private View find(String key) {
        View root = topWindow();
        // The key is tried first as an app id and then as an Android id; when no shown view has
        // that id, it is matched as text.
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(key, "id", "android");
        }
        if (id != 0) {
            View v = findShown(root, id);
            if (v != null) {
                return v;
            }
        }
        return findText(root, key);
    }

    private View findShown(View v, int id) {
        // Hidden subtrees are skipped, so only shown views are found; the search is depth-first
        // and the first match wins.
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findShown(g.getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private View findText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        // Text matches ignoring case and the spaces around it, so "OK " on screen matches "tap
        // ok".
        if (v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private void tap(String key) {
        if (key.matches("\\d+,\\d+")) { // a point of the screen, as print shows it (@x,y)
            String[] xy = key.split(",");
            long t = SystemClock.uptimeMillis();
            float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
            View root = topWindow();
            // Both touches go to the window root in window coordinates, down and then up 50 ms
            // later, so whatever view lies at that point handles them as a tap.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            return;
        }
        View v = find(key);
        if (v == null) {
            System.out.println("  nothing shown as " + key);
            return;
        }
        // Walks up from the found view through its parents to the first one that takes a click, so
        // tapping a label inside a button presses the button.
        for (View t = v; t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null) {
            boolean item = !t.hasOnClickListeners() && t.getParent() instanceof AdapterView; // a view's own listener comes first
            if (item || t.isClickable() || t.hasOnClickListeners()) {
                if (!t.isEnabled()) {
                    System.out.println("  " + key + " is disabled");
                } else if (item) {
                    AdapterView<?> list = (AdapterView<?>) t.getParent();
                    // The row's position and item id come from the AdapterView, as they would for
                    // a real item tap.
                    int pos = list.getPositionForView(t);
                    list.performItemClick(t, pos, list.getItemIdAtPosition(pos));
                } else {
                    t.performClick();
                }
                return;
            }
        }
        // When nothing up the chain takes clicks, the found view still gets performClick if it is
        // enabled.
        if (v.isEnabled()) {
            v.performClick();
        }
    }

    /** Drags a finger across the view by dx, dy pixels, as a person swipes a list or a picker. */
    private void swipe(View v, int dx, int dy) {
        if (v == null) {
            System.out.println("  nothing shown to swipe");
            return;
        }
        long t = SystemClock.uptimeMillis();
        // The finger starts at the view's centre, and ten moves 16 ms apart split dx and dy
        // evenly: dx 300 moves in steps of 30 up to 300, and the finger lifts at 200 ms.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** The back key, down and up, through the top window's key dispatch. */
    private void back() {
        View root = topWindow();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void menu(String key) {
        Activity a = activity();
        // home and up both select android.R.id.home.
        if ("home".equals(key) || "up".equals(key)) {
            shadowOf(a).clickMenuItem(android.R.id.home);
            return;
        }
        Menu m = shadowOf(a).getOptionsMenu();
        // getIdentifier returns 0 for an unknown name, so such a key matches items only by title,
        // ignoring case.
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        for (int i = 0; m != null && i < m.size(); i++) {
            MenuItem item = m.getItem(i);
            if (item.getItemId() == id || key.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                // The item goes straight to the activity's onOptionsItemSelected.
                a.onOptionsItemSelected(item);
                return;
            }
        }
        System.out.println("  no menu item " + key);
    }

    private void passTime(long ms) throws InterruptedException {
        // Time moves in slices of a hundredth of the wait, but at least 100 ms: 1000 ms gives ten
        // slices of 100 ms, and 60000 ms gives 100 slices of 600 ms.
        long slice = Math.max(100, ms / 100);
        for (long done = 0; done < ms; done += slice) {
            // step is one slice, or whatever remains on the last one.
            long real = System.currentTimeMillis(), step = Math.min(slice, ms - done);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            Thread.sleep(10); // the app's own threads get some real time too
            // skipped grows by the part of the step that real time did not cover: a 600 ms step
            // that took 15 real ms adds 585.
            skipped += Math.max(0, step - (System.currentTimeMillis() - real));
            // Due work is checked after every slice, so within a long wait an alarm fires near its
            // time.
            dueWork();
        }
    }

    /** Fires the due alarms and runs the due jobs that the app set through any of its contexts, as the system does. */
    private void dueWork() {
        // Elapsed alarms and jobs are compared with the looper's elapsed clock; RTC alarms are
        // compared with System.currentTimeMillis plus skipped.
        long now = SystemClock.elapsedRealtime();
        // A copy of contexts is walked, because running a job adds its service to contexts during
        // the loop.
        for (Context c : new ArrayList<>(contexts)) {
            ShadowAlarmManager alarms = shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                boolean wall = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
                if (alarm.getTriggerAtMs() <= (wall ? System.currentTimeMillis() + skipped : now)) {
                    alarms.fireAlarm(alarm);
                }
            }
            JobScheduler jobs = (JobScheduler) c.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            for (JobInfo job : jobs.getAllPendingJobs()) {
                // The first sighting sets the due time to now plus the interval for a periodic
                // job, or plus the minimum latency otherwise; a job with latency 0 runs in that
                // same pass.
                long due = jobsDue.computeIfAbsent(job, j -> now + (j.isPeriodic() ? j.getIntervalMillis() : j.getMinLatencyMillis()));
                if (due <= now) {
                    // A periodic job is moved one interval on; a one-off job is cancelled before
                    // it runs, so it runs once.
                    if (job.isPeriodic()) {
                        jobsDue.put(job, now + job.getIntervalMillis());
                    } else {
                        jobs.cancel(job.getId());
                    }
                    runJob(job);
                }
            }
        }
    }

    private void runJob(JobInfo job) {
        try {
            Class<?> cls = Class.forName(job.getService().getClassName());
            if (JobService.class.isAssignableFrom(cls)) {
                // Only JobService classes run, and each run builds and creates a new service
                // instance, which joins contexts.
                JobService service = (JobService) Robolectric.buildService(cls.asSubclass(Service.class)).create().get();
                contexts.add(service);
                // The parameters carry the job's id, extras and transient extras, with every other
                // field null, 0 or false.
                service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                        null, 0, false, false, false, null, null, null));
            }
        } catch (Exception e) {
            System.out.println("  job " + job.getId() + ": " + e);
        }
    }

    /** A push message with that data, as the push service hands it to the app's messaging service. */
    private void push(String arg) throws Exception {
        Map<String, String> data = new HashMap<>();
        // Splits only at spaces that begin a new key=: "title=Hi there id=1" gives title "Hi
        // there" and id "1", so values may contain spaces.
        for (String pair : arg.split("\\s+(?=[^\\s=]+=)")) {
            String[] kv = pair.split("=", 2);
            // A pair with no = gets an empty value.
            data.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        // Services are found by the messaging event action, limited to the app's own package.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(event, 0);
        System.out.println("  to " + services.size() + " messaging service(s)");
        for (ResolveInfo r : services) {
            Class<? extends Service> cls = Class.forName(r.serviceInfo.name).asSubclass(Service.class);
            FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.buildService(cls, event).create().get();
            contexts.add(service);
            // Each service gets the message from sender app-package@push, carrying the parsed
            // data.
            service.onMessageReceived(new RemoteMessage.Builder(app.getPackageName() + "@push").setData(data).build());
        }
    }

    /** An intent as the system sees it: action, data, type and extras. */
    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
        sb.append(intent.getData() != null ? " " + intent.getData() : "").append(intent.getType() != null ? " " + intent.getType() : "");
        Bundle extras = intent.getExtras();
        // Nested intents, such as a wrapped EXTRA_INTENT, are described recursively.
        for (String key : extras != null ? extras.keySet() : new ArrayList<String>()) {
            Object value = extras.get(key);
            // deepToString on a one-element array also prints the contents of array values, and
            // the outer brackets are cut off: a String[] {a, b} shows as [a, b].
            String shown = Arrays.deepToString(new Object[]{value});
            sb.append("\n    ").append(key).append(": ").append(value instanceof Intent ? describe((Intent) value) : shown.substring(1, shown.length() - 1));
        }
        return sb.toString();
    }

    private void print() {
        Activity a = activity();
        System.out.println("screen: " + a.getClass().getName() + (a.getTitle() != null ? " \"" + a.getTitle() + "\"" : ""));
        printView(topWindow(), "  ");
    }

    private void printView(View v, String indent) {
        if (!v.isShown()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (v.getId() >>> 24 == 0x7f || v.getId() >>> 24 == 0x01) { // the app's and Android's own ids
            try {
                // An id with no entry name throws and is left unnamed.
                sb.append('#').append(v.getResources().getResourceEntryName(v.getId())).append(' ');
            } catch (Exception ignored) {
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append('"').append(((TextView) v).getText().toString().replace('\n', ' ')).append("\" ");
        } else if (v instanceof EditText && ((EditText) v).getHint() != null) {
            sb.append("hint \"").append(((EditText) v).getHint()).append("\" ");
        }
        if (v instanceof Checkable) {
            sb.append(((Checkable) v).isChecked() ? "[checked] " : "[unchecked] ");
        }
        // A leaf with no id name, text or check state is printed at its centre in window
        // coordinates, the @x,y form that tap accepts.
        boolean leaf = !(v instanceof ViewGroup) || ((ViewGroup) v).getChildCount() == 0;
        if (leaf && sb.length() == 0) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            sb.append('@').append(at[0] + v.getWidth() / 2).append(',').append(at[1] + v.getHeight() / 2);
        }
        // A group with nothing to show is not printed, and its children keep the same indent.
        if (sb.length() > 0 || leaf) {
            System.out.println(indent + v.getClass().getSimpleName() + " " + sb.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printView(g.getChildAt(i), sb.length() > 0 ? indent + "  " : indent);
            }
        }
    }

    private void screenshot(String file) throws IOException {
        View root = topWindow();
        // A window that is not laid out yet has size 0, and 1080 by 1920 is used in that case.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(file).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }

    private void notifications() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        System.out.println("  notifications: " + all.size());
        for (Notification n : all) {
            // Title and text come from the notification extras, and a missing one prints as null.
            System.out.println("  - " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    // ---- the app's data between runs ----

    private void keepData() {
        File data = dataFolder();
        // The whole data directory goes to run.data/app, where RunnerApp reads it at the next
        // start.
        copy(app.getDataDir(), new File(data, "app"));
        System.out.println("The app's data is kept in " + data.getAbsolutePath());
    }

    static void copy(File from, File to) {
        // A missing source is skipped. Files are overwritten, directories are merged into what is
        // already there, and a failed copy is only printed.
        if (from == null || !from.exists()) {
            return;
        }
        try {
            if (from.isDirectory()) {
                to.mkdirs();
                File[] children = from.listFiles();
                for (File child : children == null ? new File[0] : children) {
                    copy(child, new File(to, child.getName()));
                }
            } else {
                Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            System.out.println("  could not copy " + from + ": " + e);
        }
    }
}
