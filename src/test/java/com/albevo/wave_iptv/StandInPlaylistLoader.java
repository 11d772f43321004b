package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import app.ui.PlaylistLoadTask;
import app.util.UrlValidationUtils;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Test support: imports the stand-in server's Xtream account as the app does (loading screen), leaving it the active playlist. */
public final class StandInPlaylistLoader {
    private StandInPlaylistLoader() {
    }

    /** The loading screen of the last import, for a test that ends its activities. */
    public static org.robolectric.android.controller.ActivityController<M3ULoadingActivity> loading;

    public static M3ULoadingActivity loadXtream(String baseUrl) throws Exception {
        reset();
        loading = Robolectric.buildActivity(M3ULoadingActivity.class).setup();
        M3ULoadingActivity activity = loading.get();
        for (int i = 0; i < 200 && activity.database == null; i++) {
            Thread.sleep(25);
        }
        activity.userSession.clearSession();
        activity.startLoading(UrlValidationUtils.buildM3uUrl(baseUrl, "demo", "secret"), "Sample", "id", baseUrl, "demo", "secret", -1L);
        PlaylistLoadTask task = activity.loadTask;
        for (int i = 0; i < 400 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog summary = ShadowDialog.getLatestDialog();
            if (summary != null && summary.isShowing() && task.contentLatch.getCount() > 0) {
                summary.dismiss();
            }
            Thread.sleep(25);
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Each test has a fresh app (files, preferences): the app's singletons of an earlier test go. */
    public static void reset() throws Exception {
        forget(AppDatabase.class, "INSTANCE");
        forget(AppDatabase.class, "SECONDARY_INSTANCE");
        forget(app.auth.SessionManager.class, "instance");
        forget(app.auth.SubscriptionManager.class, "instance");
        forget(app.auth.BillingManager.class, "instance");
        forget(app.util.SearchIndexManager.class, "instance");
        // These keep the earlier test's context or DAOs: the group lock writes and PIN checks went to its database.
        forget(app.auth.EpisodeDaoImpl.class, "INSTANCE");
        forget(app.auth.ActiveUserResolver.class, "instance");
        // The app's process start: WorkManager is initialised for this app (scheduled and manual updates).
        ManifestProviders.start();
        forget(app.ui.FavoritesManager.class, "instance");
        app.ui.ChannelCache.clear(); // the guide's last group, channels and session of an earlier test's app
    }

    /**
     * Ends the screens a test left open, as the system does when the test's app goes: their receivers
     * (the guide's group-order and update broadcasts) and players go with them. Then the main looper runs
     * what their background work still posts, until nothing came for a while, so that none of it runs
     * into the next test's start.
     */
    public static void endScreens() throws Exception {
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        androidx.test.runner.lifecycle.ActivityLifecycleMonitor monitor = androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance();
        for (androidx.test.runner.lifecycle.Stage stage : androidx.test.runner.lifecycle.Stage.values()) {
            for (android.app.Activity activity : new java.util.ArrayList<>(monitor.getActivitiesInStage(stage))) {
                if (stage == androidx.test.runner.lifecycle.Stage.RESUMED) system.callActivityOnPause(activity);
                if (stage == androidx.test.runner.lifecycle.Stage.RESUMED || stage == androidx.test.runner.lifecycle.Stage.PAUSED
                        || stage == androidx.test.runner.lifecycle.Stage.STARTED) system.callActivityOnStop(activity);
                if (stage != androidx.test.runner.lifecycle.Stage.DESTROYED) system.callActivityOnDestroy(activity);
            }
        }
        long quietSince = System.currentTimeMillis();
        for (long end = quietSince + 10000; System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000; Thread.sleep(25)) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
        }
    }

    private static void forget(Class<?> type, String field) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Lets background work post back to the main looper, for up to the given time, until done says so. */
    public static void settle(long millis, java.util.function.BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
    }
}
