package com.apollogroup.tvplayer.devtools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import standin.iptv.IptvStandInServer;

/**
 * Not a test (surefire's default includes don't match the name): the body of {@link AppLauncher}.
 * 960x540dp at xhdpi = a 1920x1080 TV screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LaunchRun {

    @Test
    public void launch() throws Exception {
        // The process start's content providers (Robolectric leaves them out): WorkManager is initialised.
        com.albevo.wave_iptv.ManifestProviders.start();
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = pm.getLeanbackLaunchIntentForPackage(context.getPackageName());
        }
        if (intent == null || intent.getComponent() == null) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        String activityName = intent.getComponent().getClassName();
        System.out.println("launching " + activityName + " (application " + context.getClass().getName() + ")");

        Class<? extends Activity> activityClass = Class.forName(activityName).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
        settle(Long.getLong("launch.settleMillis", 1500));
        File dir = new File(System.getProperty("launch.out", "target/launch"));
        dir.mkdirs();
        show(controller.get(), new File(dir, "splash.png"));

        // Follow the screens the app starts by itself (splash -> intro / profiles / home ...).
        controller = follow(controller, Integer.getInteger("launch.hops", 3));
        // Then the user's input, if any: -Dlaunch.steps="click:id;type:id=text;key:DPAD_DOWN;wait:ms;shot:name",
        // with ${iptv} in a text standing for the IPTV stand-in started from -Dlaunch.iptv=<data folder>.
        String steps = System.getProperty("launch.steps", "");
        IptvStandInServer iptv = null;
        if (!System.getProperty("launch.iptv", "").isEmpty()) {
            iptv = new IptvStandInServer(new File(System.getProperty("launch.iptv"))).start(0);
            System.out.println("IPTV stand-in at " + iptv.baseUrl());
            context.getSharedPreferences("IPTVPrefs", 0).edit().putString("app_update_url", iptv.baseUrl() + "/update.json").commit();
        }
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            if (iptv != null) {
                step = step.replace("${iptv}", iptv.baseUrl());
            }
            System.out.println("step " + step);
            controller = step(controller, step.trim(), dir);
        }
        Activity landed = controller.get();
        System.out.println("landed on " + landed.getClass().getName());
        show(landed, new File(dir, "launch.png"));
        controller.pause().stop().destroy();
        if (iptv != null) {
            iptv.stop();
        }
    }

    /** The screens under the front one, the last covered first. */
    private static final java.util.Deque<ActivityController<? extends Activity>> BACK_STACK = new java.util.ArrayDeque<>();

    /** Starts the screens the current one starts, up to maxHops, and returns the last one's controller. */
    private static ActivityController<? extends Activity> follow(ActivityController<? extends Activity> controller, int maxHops) throws Exception {
        for (int hop = 0; hop < maxHops; hop++) {
            Intent next = waitForNextScreen(controller.get(), Long.getLong("launch.waitMillis", 15000));
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("-> " + next.getComponent().getClassName() + " " + describe(next));
            Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            boolean kept = !controller.get().isFinishing();
            if (kept) {
                controller.pause();
            }
            ActivityController<? extends Activity> nextController = Robolectric.buildActivity(nextClass, next).setup();
            if (kept) {
                BACK_STACK.push(controller.stop());
            } else {
                controller.pause().stop().destroy();
            }
            controller = nextController;
            settle(Long.getLong("launch.settleMillis", 1500));
        }
        // A screen that finished without starting another one (BACK ...) uncovers the one below it.
        if (controller.get().isFinishing() && !BACK_STACK.isEmpty()) {
            controller.pause().stop().destroy();
            controller = BACK_STACK.pop().restart().resume();
            System.out.println("<- " + controller.get().getClass().getName());
            settle(Long.getLong("launch.settleMillis", 1500));
        }
        return controller;
    }

    /** One input step on the front screen (its window, else the dialog shown last); follows the screen it starts. */
    private static ActivityController<? extends Activity> step(ActivityController<? extends Activity> controller, String step, File dir) throws Exception {
        Activity activity = controller.get();
        String kind = step.substring(0, step.indexOf(':'));
        String arg = step.substring(step.indexOf(':') + 1);
        String name = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        if (kind.equals("wait")) {
            settle(Long.parseLong(arg));
        } else if (kind.equals("shot")) {
            show(activity, new File(dir, arg + ".png"));
        } else if (kind.equals("key")) {
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg);
            // A key leaves touch mode (on a TV the window is never in it): rows focusable outside touch mode take focus.
            View had = activity.getWindow().getDecorView().findFocus();
            if (had != null) {
                had.requestFocusFromTouch();
            }
            boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            // An arrow key nothing consumed moves the focus, as the window (ViewRootImpl) does on a device.
            int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                    : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
            View focused = activity.getWindow().getDecorView().findFocus();
            if (!handled && direction != 0 && focused != null && focused.focusSearch(direction) != null) {
                focused.focusSearch(direction).requestFocus(direction);
            }
        } else {
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            View view = activity.findViewById(id);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if ((view == null || !view.isShown()) && dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
                view = dialog.findViewById(id);
            }
            if (view == null) {
                throw new IllegalArgumentException("no view #" + name + " on " + activity.getClass().getSimpleName());
            } else if (kind.equals("type")) {
                ((TextView) view).setText(arg.substring(arg.indexOf('=') + 1));
            } else {
                view.performClick();
            }
        }
        settle(Long.getLong("launch.settleMillis", 1500));
        return follow(controller, Integer.getInteger("launch.hops", 3));
    }

    /** Prints the view tree of a screen and writes its screenshot. */
    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("view tree of " + activity.getClass().getSimpleName() + ":");
        dump(root, 1);
        int width = root.getWidth();
        int height = root.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath() + " (" + width + "x" + height + ")");
    }

    /**
     * Runs the main looper on the emulated clock (the splash waits a minimum time before it routes)
     * until the activity starts another one; null when it starts none within maxMillis.
     */
    private static Intent waitForNextScreen(Activity activity, long maxMillis) throws InterruptedException {
        for (long waited = 0; waited < maxMillis; waited += 100) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String describe(Intent intent) {
        if (intent.getExtras() == null) {
            return "";
        }
        StringBuilder extras = new StringBuilder("{");
        for (String key : intent.getExtras().keySet()) {
            if (extras.length() > 1) {
                extras.append(", ");
            }
            extras.append(key).append('=').append(intent.getExtras().get(key));
        }
        return extras.append('}').toString();
    }

    /** Lets coroutines and background loads deliver to the main looper. */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void dump(View view, int depth) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            // Ids from View.generateViewId() (ViewPager2 ...) have no package byte and no name.
            String name = "0x" + Integer.toHexString(view.getId());
            if ((view.getId() >>> 24) != 0) {
                try {
                    name = view.getResources().getResourceEntryName(view.getId());
                } catch (RuntimeException e) {
                    // an id outside the resource table keeps its number
                }
            }
            line.append(" #").append(name);
        }
        line.append(" [").append(view.getLeft()).append(',').append(view.getTop())
                .append(' ').append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        }
        if (view.isFocused()) {
            line.append(" FOCUSED");
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1);
            }
        }
    }
}
