package com.apollogroup.tvplayer.devtools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import standin.iptv.IptvStandInServer;

/**
 * Not a test (surefire's default includes don't match the name): the body of {@link AppLauncher}, the host's part
 * around the app. The TV: a 1920x1080 screen (960x540dp at xhdpi) never in touch mode, keys from a remote to the
 * window in front. Android: screens started, covered, finished with their results handed back; the app's services
 * run ({@link HostServices}); a validated network; the system document picker answered by a step; intents to other
 * apps printed. The outside servers: the IPTV stand-in, started before the app, the app's outside addresses pointed
 * at it through the app's own settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi",
        shadows = {HostServices.class, com.albevo.wave_iptv.StandInDecoders.Display.class, LaunchRun.FinishAffinity.class,
                LaunchRun.TvConfig.class})
public class LaunchRun {
    /**
     * The TV's device configuration: config_defaultInTouchMode false, as on a TV, so that a view not yet in a window
     * (a dialog's button asked for the focus between show() and its first layout) isn't in touch mode either.
     */
    @org.robolectric.annotation.Implements(android.content.res.Resources.class)
    public static class TvConfig extends org.robolectric.shadows.ShadowResources {
        @org.robolectric.annotation.RealObject
        android.content.res.Resources resources;

        @org.robolectric.annotation.Implementation
        protected boolean getBoolean(int id) {
            return id != com.android.internal.R.bool.config_defaultInTouchMode
                    && org.robolectric.util.reflector.Reflector.reflector(Framework.class, resources).getBoolean(id);
        }

        @org.robolectric.util.reflector.ForType(android.content.res.Resources.class)
        interface Framework {
            @org.robolectric.util.reflector.Direct
            boolean getBoolean(int id);
        }
    }

    /** A screen's finishAffinity, which a device ends with the screens below it in the task (follow does). */
    @org.robolectric.annotation.Implements(Activity.class)
    public static class FinishAffinity extends ShadowActivity {
        boolean called;

        @org.robolectric.annotation.Implementation
        @Override
        protected void finishAffinity() {
            super.finishAffinity();
            called = true;
        }
    }

    private static final long SETTLE_MILLIS = Long.getLong("launch.settleMillis", 1500);
    private static final int HOPS = Integer.getInteger("launch.hops", 3);

    /** A screen of the app, and, when its starter waits for its result, the starter and the request. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent request;
        /** Where its lifecycle stands: in front (resumed), covered (paused and stopped). */
        boolean resumed = true;

        Screen(ActivityController<? extends Activity> controller, Activity caller, Intent request) {
            this.controller = controller;
            this.caller = caller;
            this.request = request;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /** The app's screens, the front one first. */
    private final Deque<Screen> screens = new ArrayDeque<>();
    /** The system document picker a screen opened (for its result), answered by a pick: step. */
    private Activity pickerCaller;
    private Intent pickerRequest;
    private int toastsSeen;
    private File dir;
    private IptvStandInServer iptv;

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The TV's clock: the framework's (TextClock, SystemClock) reads the time of day as the app's own does, not 0.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The TV: an Android TV device (leanback, television UI mode), a remote's keys, never touch mode (the app's
        // requestFocus calls take the focus, in a window or not yet: TvConfig), a validated network.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        ((org.robolectric.shadows.ShadowUIModeManager) org.robolectric.shadow.api.Shadow.extract(
                context.getSystemService(Context.UI_MODE_SERVICE))).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(online).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        // The device's ANDROID_ID (a TV has one), as the tests set it.
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5c1a7e0b9d24f8a3");
        // The app's System.exit ends the app's process, not this host's: it comes back to the step as a ProcessExit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new ProcessExit(status);
            }
        });
        // The outside servers, up before the app starts: -Dlaunch.iptv=<data folder>; ${iptv} in a step is its address.
        if (!System.getProperty("launch.iptv", "").isEmpty()) {
            iptv = new IptvStandInServer(new File(System.getProperty("launch.iptv"))).start(0);
            System.out.println("IPTV stand-in at " + iptv.baseUrl());
        }
        dir = new File(System.getProperty("launch.out", "target/launch"));
        dir.mkdirs();
        // The process start's content providers (Robolectric leaves them out): WorkManager is initialised.
        com.albevo.wave_iptv.ManifestProviders.start();
        // The device's decoders and display (shadows above), which this host lacks: pass-through stand-ins.
        com.albevo.wave_iptv.StandInDecoders.register();
        startApp(context, null);
        show(screens.peek().activity(), new File(dir, "splash.png"));
        // Follow the screens the app starts by itself (splash -> intro / profiles / home ...).
        follow(Long.getLong("launch.waitMillis", 15000));

        // Then the user's input: -Dlaunch.steps="click:id;type:id=text;key:DPAD_DOWN;wait:ms;shot:name;..." (README).
        String steps = System.getProperty("launch.steps", "");
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            if (iptv != null) {
                step = step.replace("${iptv}", iptv.baseUrl());
            }
            System.out.println("step " + step);
            try {
                step(step.trim());
            } catch (RuntimeException e) {
                ProcessExit exit = exitOf(e);
                if (exit == null) {
                    throw e;
                }
                // The app sent an intent, then ended its process: a new process starts, running that intent.
                ShadowActivity.IntentForResult sent = nextStarted(0);
                System.out.println("process exited: " + exit.getMessage() + (sent == null ? "" : ", the app sent " + sent.intent));
                restart(sent == null ? null : sent.intent);
            }
            report();
        }
        Activity landed = screens.peek().activity();
        System.out.println("landed on " + landed.getClass().getName());
        show(landed, new File(dir, "launch.png"));
        while (!screens.isEmpty()) {
            end(screens.pop());
        }
        HostServices.destroyAll();
        if (iptv != null) {
            iptv.stop();
        }
    }

    /** The app's System.exit(status), thrown back through the app's code to the step that ran it. */
    private static final class ProcessExit extends SecurityException {
        ProcessExit(int status) {
            super("System.exit(" + status + ")");
        }
    }

    private static ProcessExit exitOf(Throwable e) {
        for (; e != null; e = e.getCause()) {
            if (e instanceof ProcessExit) {
                return (ProcessExit) e;
            }
        }
        return null;
    }

    @org.junit.After
    public void hostExits() {
        System.setSecurityManager(null);
    }

    /**
     * Points the outside addresses that the app reads at the IPTV stand-in, through the app's own settings, as each
     * process starts (the static fields are the app's, gone with its process).
     */
    private void pointAtStandIns(Context context) {
        if (iptv == null) {
            return;
        }
        String base = iptv.baseUrl();
        // One line per outside address.
        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("remote_activation_base_url", base) // the splash's remote activation (mac.php)
                .putString("server_list_url", base + "/servers.json") // the intro's server picker
                .putString("app_update_url", base + "/update.json") // the update check's manifest
                .commit();
        app.tmdb.TmdbApi.baseUrl = base + "/tmdb"; // TMDB through the keyless proxy (tmdb/<path>.json)
        app.tmdb.RatingsApi.proxyBaseUrl = base; // the ratings proxy (?r=json&i=<imdb>)
    }

    /** Starts the manifest's launcher activity, as the TV's launcher does, or the app's own intent when given. */
    private void startApp(Context context, Intent intent) throws Exception {
        pointAtStandIns(context);
        PackageManager pm = context.getPackageManager();
        if (intent == null) {
            intent = pm.getLeanbackLaunchIntentForPackage(context.getPackageName());
        }
        if (intent == null) {
            intent = pm.getLaunchIntentForPackage(context.getPackageName());
        }
        if (intent == null || intent.getComponent() == null) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        String activityName = intent.getComponent().getClassName();
        System.out.println("launching " + activityName + " (application " + context.getClass().getName() + ")");
        Class<? extends Activity> activityClass = Class.forName(activityName).asSubclass(Activity.class);
        screens.push(new Screen(Robolectric.buildActivity(activityClass, delivered(intent)).setup(), null, null));
        settle(SETTLE_MILLIS);
    }

    /**
     * The app's process-wide instances that it makes on first use (class, static field): a new process starts without
     * them. Those of {@link com.albevo.wave_iptv.StandInPlaylistLoader#reset()} (the database, the session, the
     * billing, the search index ...) go there.
     */
    private static final String[][] SINGLETONS = {
            {"util.ServiceLocator", "instance"}, {"app.util.QueryCache", "instance"}, {"app.ui.SeriesCache", "instance"},
            {"app.ui.ClickHandler3", "instance"}, {"app.ui.WatchHistoryRepository", "instance"},
            {"app.lookup.CloudSyncRepository", "instance"}, {"app.lookup.AccessCodeVerifier", "instance"},
            {"core.SyncManagerFactory", "instance"}, {"updater.UpdateRepository", "instance"},
            {"app.util.MultiHelper", "instance"}, {"app.ui.ChannelHistoryManager", "instance"},
            {"app.ui.PreferenceStore", "instance"}, {"app.sync.GroupDaoImpl", "instance"}};

    /**
     * The app's process ends as on a kill: its screens and services go, and its process-wide state (the Room database,
     * the session and the other singletons, the image loader); stored data (files, preferences, the database file)
     * stays. Then a new process starts as Android starts one: the manifest's providers, {@code Application.onCreate}
     * (on the application object, its lifecycle callbacks of the old process gone), the launcher activity (or the
     * intent the app sent before it ended its process).
     */
    private void restart(Intent relaunch) throws Exception {
        while (!screens.isEmpty()) {
            end(screens.pop());
        }
        pickerCaller = null;
        HostServices.destroyAll();
        shadowOf(Looper.getMainLooper()).idle();
        for (String field : new String[] {"INSTANCE", "SECONDARY_INSTANCE"}) {
            java.lang.reflect.Field instance = com.albevo.wave_iptv.AppDatabase.class.getDeclaredField(field);
            instance.setAccessible(true);
            Object db = instance.get(null);
            if (db != null) {
                ((com.albevo.wave_iptv.AppDatabase) db).close();
            }
        }
        for (String[] singleton : SINGLETONS) {
            java.lang.reflect.Field instance = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app.ui.GroupCountCache.INSTANCE.invalidate(); // the guide's group counts, as the tests clear them
        com.bumptech.glide.Glide.tearDown();
        android.app.Application application = RuntimeEnvironment.getApplication();
        java.lang.reflect.Field callbacks = android.app.Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacks.setAccessible(true);
        ((List<?>) callbacks.get(application)).clear();
        System.out.println("process ended");
        // The new process: its providers (WorkManager), the singletons above dropped, then the application starts.
        com.albevo.wave_iptv.StandInPlaylistLoader.reset();
        application.onCreate();
        startApp(application, relaunch);
        follow(Long.getLong("launch.waitMillis", 15000));
    }

    /** Starts the screens the front one starts, up to HOPS; the first may take up to firstWaitMillis to come. */
    private void follow(long firstWaitMillis) throws Exception {
        for (int hop = 0; hop < HOPS; hop++) {
            ShadowActivity.IntentForResult started = nextStarted(hop == 0 ? firstWaitMillis : 0);
            if (started == null) {
                break;
            }
            Intent next = started.intent;
            Activity caller = screens.peek().activity();
            ComponentName component = ownActivity(next);
            if (component == null) {
                String action = String.valueOf(next.getAction());
                if (action.equals(Intent.ACTION_OPEN_DOCUMENT) || action.equals(Intent.ACTION_GET_CONTENT)) {
                    pickerCaller = caller;
                    pickerRequest = next;
                    System.out.println("-> system document picker (" + action + " " + next.getType() + " " + describe(next)
                            + "): answer with pick:<file>");
                } else {
                    System.out.println("-> outside app: " + action + (next.getDataString() == null ? "" : " " + next.getDataString())
                            + (next.getType() == null ? "" : " type " + next.getType())
                            + (next.getPackage() == null ? "" : " package " + next.getPackage()) + " " + describe(next));
                }
                continue;
            }
            System.out.println("-> " + component.getClassName() + " " + describe(next));
            Class<? extends Activity> nextClass = Class.forName(component.getClassName()).asSubclass(Activity.class);
            int flags = next.getFlags();
            List<Screen> cleared = new ArrayList<>();
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                cleared.addAll(screens);
            } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                List<Screen> above = new ArrayList<>();
                for (Screen screen : screens) {
                    above.add(screen);
                    if (screen.activity().getClass() == nextClass) {
                        cleared.addAll(above);
                        break;
                    }
                }
            }
            Screen front = screens.peek();
            boolean covered = !front.activity().isFinishing() && !cleared.contains(front);
            if (covered) {
                front.controller.pause();
                front.resumed = false;
            }
            Screen nextScreen = new Screen(Robolectric.buildActivity(nextClass, delivered(next)).setup(),
                    started.requestCode >= 0 ? caller : null, started.requestCode >= 0 ? next : null);
            if (covered) {
                front.controller.stop();
            }
            for (Screen screen : cleared) {
                screens.remove(screen);
                end(screen);
            }
            screens.push(nextScreen);
            settle(SETTLE_MILLIS);
        }
        // Screens that finished: the one in front uncovers the one below, handing its result to its starter; one that
        // called finishAffinity ends those below it.
        boolean affinity = false;
        for (Screen screen : new ArrayList<>(screens)) {
            if (screen != screens.peek() && (affinity || screen.activity().isFinishing())) {
                screens.remove(screen);
                end(screen);
            }
            affinity |= ((FinishAffinity) org.robolectric.shadow.api.Shadow.extract(screen.activity())).called;
        }
        while (screens.size() > 1 && screens.peek().activity().isFinishing()) {
            Screen done = screens.pop();
            done.controller.pause();
            done.resumed = false;
            if (done.caller != null && !done.caller.isDestroyed()) {
                ShadowActivity finished = shadowOf(done.activity());
                System.out.println("result " + finished.getResultCode() + (finished.getResultIntent() == null ? "" : " "
                        + describe(finished.getResultIntent())) + " -> " + done.caller.getClass().getSimpleName());
                shadowOf(done.caller).receiveResult(done.request, finished.getResultCode(), finished.getResultIntent());
            }
            Screen below = screens.peek();
            below.controller.restart().resume();
            below.resumed = true;
            done.controller.stop().destroy();
            System.out.println("<- " + below.activity().getClass().getName());
            settle(SETTLE_MILLIS);
        }
        if (screens.peek().activity().isFinishing() && screens.size() == 1) {
            System.out.println("(the last screen finished: the app is closed)");
        }
    }

    /** The intent as a started screen gets it on a device: through a Parcel (Binder), its extras read from it. */
    private static Intent delivered(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Screens started and not yet followed, oldest first. */
    private final Deque<ShadowActivity.IntentForResult> startedInOrder = new ArrayDeque<>();

    /**
     * The next screen the app started (Robolectric records them all, with their request codes), or null. Robolectric
     * hands back the most recent first: screens started together (startActivities) are followed in their order, the
     * last on top.
     */
    private ShadowActivity.IntentForResult nextStarted(long maxMillis) throws Exception {
        ShadowActivity front = shadowOf(screens.peek().activity());
        long end = System.currentTimeMillis() + maxMillis;
        while (startedInOrder.isEmpty() && front.peekNextStartedActivityForResult() == null && System.currentTimeMillis() < end) {
            settle(100);
        }
        List<ShadowActivity.IntentForResult> newest = new ArrayList<>();
        for (ShadowActivity.IntentForResult started; (started = front.getNextStartedActivityForResult()) != null; ) {
            front.getNextStartedActivity();
            newest.add(0, started);
        }
        startedInOrder.addAll(newest);
        return startedInOrder.poll();
    }

    /** The app's activity that an intent starts, or null when another app's (or none). */
    private static ComponentName ownActivity(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName name = intent.getComponent();
        if (name == null) {
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            name = info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return name != null && name.getPackageName().equals(context.getPackageName()) ? name : null;
    }

    /** A screen goes: paused when in front, stopped, destroyed. */
    private static void end(Screen screen) {
        if (screen.activity().isDestroyed()) {
            return;
        }
        if (screen.resumed) {
            screen.controller.pause();
            screen.resumed = false;
            screen.controller.stop();
        }
        screen.controller.destroy();
    }

    /** One input step on the front screen; then the screens it starts are followed. */
    private void step(String step) throws Exception {
        int colon = step.indexOf(':');
        String kind = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        String name = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        Activity activity = screens.peek().activity();
        switch (kind) {
            case "restart":
                restart(null);
                return;
            case "wait":
                settle(Long.parseLong(arg));
                break;
            case "shot":
                show(activity, new File(dir, arg + ".png"));
                break;
            case "key":
            case "hold": {
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg);
                if (code == KeyEvent.KEYCODE_UNKNOWN) {
                    throw new IllegalArgumentException("step " + step + ": no key " + arg);
                }
                View window = frontWindow(activity, true);
                long down = SystemClock.uptimeMillis();
                press(window, new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                        0, InputDevice.SOURCE_DPAD | InputDevice.SOURCE_KEYBOARD));
                if (kind.equals("hold")) {
                    // Held past the long-press timeout: the first repeat carries the long-press flag, as the system sends it.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
                    press(window, new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, 1, 0,
                            KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_LONG_PRESS,
                            InputDevice.SOURCE_DPAD | InputDevice.SOURCE_KEYBOARD));
                    shadowOf(Looper.getMainLooper()).idle(); // the key is let go later: a window the long press showed is up
                }
                // The key-up goes to the window that had the key-down; when the focus moved to another window meanwhile
                // (a dialog or popup that the long press opened), the system cancels the key there.
                int upFlags = frontWindow(activity, true) != window ? KeyEvent.FLAG_CANCELED : 0;
                press(window, new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0, 0,
                        KeyCharacterMap.VIRTUAL_KEYBOARD, 0, upFlags, InputDevice.SOURCE_DPAD | InputDevice.SOURCE_KEYBOARD));
                break;
            }
            case "item": {
                View window = frontWindow(activity, true);
                ListView list = find(window, ListView.class);
                int position = Integer.parseInt(arg);
                if (list == null || !list.isShown()) {
                    throw new IllegalStateException("step " + step + ": no list shows in front on " + activity.getClass().getSimpleName());
                }
                if (position < 0 || position >= list.getCount()) {
                    throw new IllegalStateException("step " + step + ": the list has " + list.getCount() + " entries");
                }
                list.setSelection(position);
                View row = list.getChildAt(position - list.getFirstVisiblePosition());
                System.out.println("item " + position + ": " + texts(row));
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                break;
            }
            case "pick": {
                if (pickerCaller == null || pickerCaller.isDestroyed()) {
                    throw new IllegalStateException("step " + step + ": no document picker is open");
                }
                File file = pickedFile(arg);
                Intent result = new Intent().setData(Uri.fromFile(file));
                System.out.println("picked " + file.getAbsolutePath());
                Activity caller = pickerCaller;
                pickerCaller = null;
                shadowOf(caller).receiveResult(pickerRequest, Activity.RESULT_OK, result);
                break;
            }
            case "ime": {
                // The on-screen keyboard's action key (search, go, done ...): the IME sends its action to the focused field.
                View field = frontWindow(activity, true).findFocus();
                if (!(field instanceof TextView)) {
                    throw new IllegalStateException("step " + step + ": no text field has the focus (" + field + ")");
                }
                ((TextView) field).onEditorAction(android.view.inputmethod.EditorInfo.class
                        .getField("IME_ACTION_" + arg.toUpperCase(java.util.Locale.ROOT)).getInt(null));
                break;
            }
            case "click":
            case "type": {
                View view;
                if (kind.equals("type") && name.equals("focus")) {
                    view = frontWindow(activity, true).findFocus();
                    if (!(view instanceof TextView)) {
                        throw new IllegalStateException("step " + step + ": no text field has the focus (" + view + ")");
                    }
                } else {
                    view = reachable(activity, name, step);
                }
                // The user moves the focus there (a remote has no pointer), then types or presses OK.
                if (view.isFocusable() && !view.isFocused()) {
                    view.requestFocus();
                }
                if (kind.equals("type")) {
                    ((TextView) view).setText(arg.substring(arg.indexOf('=') + 1));
                    if (view instanceof android.widget.EditText) {
                        // The cursor stays after the typed text, as typing leaves it.
                        ((android.widget.EditText) view).setSelection(((TextView) view).length());
                    }
                } else {
                    view.performClick();
                }
                break;
            }
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        settle(SETTLE_MILLIS);
        follow(0);
    }

    /** A key event to a window, then what the window (ViewRootImpl) does with an arrow nothing consumed: focus moves. */
    private static void press(View window, KeyEvent event) {
        boolean handled = window.dispatchKeyEvent(event);
        if (handled || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        int code = event.getKeyCode();
        int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
        if (direction == 0) {
            return;
        }
        View focused = window.findFocus();
        if (focused == null) {
            window.restoreDefaultFocus();
            return;
        }
        View next = focused.focusSearch(direction);
        if (next != null && next != focused) {
            next.requestFocus(direction);
        } else {
            window.dispatchUnhandledMove(focused, direction);
        }
    }

    /**
     * The view with that id that a user can reach: shown on screen, in the window in front (a dialog or a focusable
     * popup) or in a popup above it. A view that isn't shown, or is behind the window in front, fails the step.
     */
    private static View reachable(Activity activity, String name, String step) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("step " + step + ": no view id " + name);
        }
        List<View> windows = windows(activity);
        View front = frontWindow(activity, true);
        int frontIndex = windows.indexOf(front);
        for (int i = windows.size() - 1; i >= frontIndex; i--) {
            View view = shownWithId(windows.get(i), id);
            if (view != null) {
                return view;
            }
        }
        for (int i = frontIndex - 1; i >= 0; i--) {
            if (shownWithId(windows.get(i), id) != null) {
                throw new IllegalStateException("step " + step + ": #" + name + " is behind the " + title(front)
                        + " in front: a user can't reach it");
            }
        }
        for (View window : windows) {
            if (hasId(window, id)) {
                throw new IllegalStateException("step " + step + ": #" + name + " is not shown on "
                        + activity.getClass().getSimpleName() + ": a user can't reach it");
            }
        }
        throw new IllegalStateException("step " + step + ": no view #" + name + " on " + activity.getClass().getSimpleName());
    }

    private static View shownWithId(View view, int id) {
        if (view.getId() == id && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            return view;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shownWithId(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean hasId(View window, int id) {
        return window.findViewById(id) != null;
    }

    /**
     * The windows of a screen that show, back to front: its own, then its dialogs and popup windows (those whose
     * token or context is the screen's).
     */
    @SuppressWarnings("unchecked")
    private static List<View> windows(Activity activity) {
        List<View> out = new ArrayList<>();
        View decor = activity.getWindow().getDecorView();
        out.add(decor);
        try {
            Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
            Object global = globalClass.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field viewsField = globalClass.getDeclaredField("mViews");
            java.lang.reflect.Field paramsField = globalClass.getDeclaredField("mParams");
            viewsField.setAccessible(true);
            paramsField.setAccessible(true);
            List<View> views = new ArrayList<>((List<View>) viewsField.get(global));
            List<WindowManager.LayoutParams> params = new ArrayList<>((List<WindowManager.LayoutParams>) paramsField.get(global));
            Set<IBinder> tokens = new HashSet<>();
            tokens.add(activity.getWindow().getAttributes().token);
            tokens.add(decor.getWindowToken());
            for (int i = 0; i < views.size() && i < params.size(); i++) {
                View view = views.get(i);
                if (view == decor || view.getVisibility() != View.VISIBLE || !view.isAttachedToWindow()) {
                    continue;
                }
                if (tokens.contains(params.get(i).token) || activityOf(view.getContext()) == activity) {
                    out.add(view);
                    tokens.add(view.getWindowToken());
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no window list", e);
        }
        return out;
    }

    /** The window in front: the last dialog or popup that shows (for keys, one that takes keys), else the screen's. */
    private static View frontWindow(Activity activity, boolean forKeys) {
        List<View> windows = windows(activity);
        for (int i = windows.size() - 1; i > 0; i--) {
            ViewGroup.LayoutParams params = windows.get(i).getLayoutParams();
            boolean focusable = !(params instanceof WindowManager.LayoutParams)
                    || (((WindowManager.LayoutParams) params).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0;
            if (!forKeys || focusable) {
                return windows.get(i);
            }
        }
        return windows.get(0);
    }

    private static String title(View window) {
        ViewGroup.LayoutParams params = window.getLayoutParams();
        int type = params instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) params).type : 0;
        return type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW
                ? "popup window" : "dialog";
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The file a pick: step names, as the picker shows the device's files: a path, else one under the device's storage
     * (shared, the app's own), else the newest one there by that name ('*' stands for any text).
     */
    private static File pickedFile(String name) {
        File given = new File(name);
        if (given.isFile()) {
            return given;
        }
        Context context = RuntimeEnvironment.getApplication();
        File[] roots = {Environment.getExternalStorageDirectory(), context.getExternalFilesDir(null), context.getFilesDir()};
        for (File root : roots) {
            if (root != null && new File(root, name).isFile()) {
                return new File(root, name);
            }
        }
        String pattern = java.util.regex.Pattern.quote(given.getName()).replace("*", "\\E.*\\Q");
        File newest = null;
        for (File root : roots) {
            for (File found : root == null ? new ArrayList<File>() : findFiles(root, pattern)) {
                if (newest == null || found.lastModified() > newest.lastModified()) {
                    newest = found;
                }
            }
        }
        if (newest == null) {
            throw new IllegalStateException("pick:" + name + ": no such file on the device");
        }
        return newest;
    }

    private static List<File> findFiles(File dir, String pattern) {
        List<File> out = new ArrayList<>();
        File[] children = dir.listFiles();
        for (File child : children == null ? new File[0] : children) {
            if (child.isDirectory()) {
                out.addAll(findFiles(child, pattern));
            } else if (child.getName().matches(pattern)) {
                out.add(child);
            }
        }
        return out;
    }

    /** After each step: the dialog or popup in front, the last toast, the players' media. */
    private void report() {
        if (screens.isEmpty()) {
            return;
        }
        Activity activity = screens.peek().activity();
        List<View> windows = windows(activity);
        View front = frontWindow(activity, false);
        if (front != windows.get(0)) {
            System.out.println("front " + title(front) + ":");
            dump(front, 1);
        }
        View focused = frontWindow(activity, true).findFocus();
        if (focused != null) {
            String text = texts(focused instanceof AdapterView && ((AdapterView<?>) focused).getSelectedView() != null
                    ? ((AdapterView<?>) focused).getSelectedView() : focused);
            System.out.println("focus: " + focused.getClass().getSimpleName() + " " + name(focused) + " \""
                    + (text.length() > 120 ? text.substring(0, 120) + "…" : text) + "\"");
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            Toast toast = ShadowToast.getLatestToast();
            String text = ShadowToast.getTextOfLatestToast();
            System.out.println("toast: \"" + (text != null ? text : texts(toast.getView())) + "\"");
        }
        for (View window : windows) {
            for (androidx.media3.ui.PlayerView playerView : findAll(window, androidx.media3.ui.PlayerView.class)) {
                androidx.media3.common.Player player = playerView.getPlayer();
                androidx.media3.common.MediaItem item = player == null ? null : player.getCurrentMediaItem();
                System.out.println("player " + name(playerView) + ": "
                        + (item == null || item.localConfiguration == null ? "no media" : item.localConfiguration.uri)
                        + (playerView.isShown() ? "" : " (not shown)"));
            }
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        List<T> all = findAll(view, type);
        return all.isEmpty() ? null : all.get(0);
    }

    private static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(findAll(group.getChildAt(i), type));
            }
        }
        return out;
    }

    /** The texts a view shows, joined. */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        for (TextView text : findAll(view, TextView.class)) {
            if (text.isShown() && text.getText().length() > 0) {
                out.append(out.length() > 0 ? " | " : "").append(text.getText());
            }
        }
        return out.toString();
    }

    /** Prints the view tree of a screen and writes its screenshot (with the dialogs and popups in front). */
    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("view tree of " + activity.getClass().getSimpleName() + ":");
        dump(root, 1);
        // The screen as the display shows it: the screen's window, then its dialogs and popups where the window
        // manager puts them (their gravity and offsets on the display).
        int width = root.getWidth();
        int height = root.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A device's frames ran the layout animations (a list's rows fading in) when the rows came: a first frame starts
        // them here, and they are done (their start moved back past their end) before the frame that is shown.
        for (View window : windows(activity)) {
            window.draw(canvas);
            for (View view : findAll(window, View.class)) {
                android.view.animation.Animation animation = view.getAnimation();
                if (animation != null && view.getParent() instanceof ViewGroup
                        && ((ViewGroup) view.getParent()).getLayoutAnimation() != null) {
                    animation.setStartTime(view.getDrawingTime() - animation.computeDurationHint() - 1);
                }
            }
        }
        bitmap.eraseColor(0);
        for (View window : windows(activity)) {
            Rect at = new Rect(0, 0, window.getWidth(), window.getHeight());
            if (window != root && window.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
                android.view.Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, width, height),
                        params.x, params.y, at);
            }
            canvas.save();
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath() + " (" + width + "x" + height + ")");
    }

    private static String describe(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return "";
        }
        StringBuilder extras = new StringBuilder("{");
        for (String key : intent.getExtras().keySet()) {
            if (extras.length() > 1) {
                extras.append(", ");
            }
            Object value = intent.getExtras().get(key);
            extras.append(key).append('=').append(value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : value);
        }
        return extras.append('}').toString();
    }

    /**
     * Lets the time pass: the emulated clock moves on with the real one, so the app's delayed posts run, and its
     * background work delivers to the main looper; the services that stopped themselves go.
     */
    private static void settle(long millis) throws InterruptedException {
        long start = System.currentTimeMillis();
        long last = start;
        shadowOf(Looper.getMainLooper()).idle();
        while (last - start < millis) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(now - last, start + millis - last)));
            HostServices.reap();
            last = now;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(View view) {
        if (view.getId() == View.NO_ID) {
            return "";
        }
        // Ids from View.generateViewId() (ViewPager2 ...) have no package byte and no name.
        String name = "0x" + Integer.toHexString(view.getId());
        if ((view.getId() >>> 24) != 0) {
            try {
                // The app's ids by their names (click:<name>), the framework's in full (click:android:id/button1).
                String full = view.getResources().getResourceName(view.getId());
                name = full.startsWith("android:") ? full : view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                // an id outside the resource table keeps its number
            }
        }
        return "#" + name;
    }

    private static void dump(View view, int depth) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            line.append(' ').append(name(view));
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
