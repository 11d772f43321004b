/*
 * Runs SplashActivity under Robolectric against a local IptvStandInServer and checks which screen
 * it starts for each stored state: no playlist, a PIN-locked profile, an active session with a
 * chosen start screen, a recovered VOD session, the startup update, a non-TV device, and a screen
 * reopened after long background time. Before each test, freshStart clears the session,
 * user-resolver and database singletons, rebuilds the database, marks the device as a TV and
 * points the remote activation URL at a server started for that test; stop shuts it down
 * afterwards. Rows are written through onWorker, because Room rejects queries on the main thread.
 * splashRoutes runs the main looper until the splash has started its next screen.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import app.auth.ActiveUserResolver;
import app.auth.SessionManager;
import app.util.AppUtils;

import com.albevo.wave_iptv.entity.ParentalCodeEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.apollogroup.tvplayer.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.iptv.IptvStandInServer;

/**
 * Start chain: the splash restores or recovers the session, then routes to the intro, profile
 * selection, the guide or the VOD home; a screen reopened after an hour away goes back to the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {
    /**
     * The Robolectric application, read again in each freshStart.
     */
    private Context ctx;
    /**
     * Built in freshStart after AppDatabase.INSTANCE is nulled, so it belongs to this test's
     * application and not to one kept from an earlier test.
     */
    private AppDatabase db;
    /**
     * Started on a free port in freshStart and stopped in stop; its base URL goes into both the
     * playlists and the remote activation preference.
     */
    private IptvStandInServer server;
    /**
     * Holds this test's copy of the server's data files; JUnit deletes it after each test.
     */
    @org.junit.Rule public org.junit.rules.TemporaryFolder tmp = new org.junit.rules.TemporaryFolder();

    @Before
    public void freshStart() throws Exception {
        // The singletons are cleared before getInstance, so the instance returned below is created
        // for this application.
        ctx = RuntimeEnvironment.getApplication();
        // Process-wide singletons of an earlier test would hold that test's database and prefs.
        clearStatic(SessionManager.class, "instance");
        clearStatic(ActiveUserResolver.class, "instance");
        clearStatic(AppDatabase.class, "INSTANCE");
        db = AppDatabase.getInstance(ctx);
        // Leanback marks the device as a TV; only the non-TV test turns it off, and that test then
        // waits for the recommendation dialog.
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        // The stand-in's data without the portal's queue (it holds a job for this machine's MAC): no job waits.
        File data = tmp.newFolder();
        // listFiles returns null when the directory is missing, so the tests need stubs/iptv-data
        // under the working directory, or setup fails with a NullPointerException.
        for (File file : new File("stubs/iptv-data").listFiles()) {
            // Only regular files are copied and subdirectories are skipped; the one file left out
            // is the MAC queue.
            if (file.isFile() && !file.getName().equals("mac_queue.json")) {
                java.nio.file.Files.copy(file.toPath(), new File(data, file.getName()).toPath());
            }
        }
        // Port 0 lets the system pick a free port; baseUrl reports the address that was actually
        // bound.
        server = new IptvStandInServer(data).start(0);
        // commit writes synchronously, so the URL is stored before any splash created afterwards
        // reads it.
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("remote_activation_base_url", server.baseUrl()).commit();
    }

    @After
    public void stop() {
        // Runs after a failed test too, so each test's server and port are released before the
        // next test starts.
        server.stop();
    }

    /**
     * Nulls a private static field by reflection; a wrong name throws NoSuchFieldException and
     * fails the setup.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Room refuses the main thread; the test writes its rows from a worker as the app does. */
    private static <T> T onWorker(java.util.concurrent.Callable<T> work) throws Exception {
        // A fresh single thread for each call, shut down in finally; get blocks until the work
        // ends and rethrows its exception wrapped in an ExecutionException.
        java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            return worker.submit(work).get();
        } finally {
            worker.shutdown();
        }
    }

    /** A profile with the stand-in server's Xtream account as its playlist. */
    private long addProfileWithPlaylist() throws Exception {
        // Returns the new user's id, which the tests use for the session, the PIN row and the
        // playlist lookup.
        return onWorker(this::insertProfileWithPlaylist);
    }

    private long insertProfileWithPlaylist() {
        // The user goes in first because the playlist's userOwnerId needs the id that this insert
        // generates.
        long userId = db.getUserDao().insertUser(new UserEntity("Alex", "avatar_1"));
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.userOwnerId = userId;
        playlist.name = "Home";
        playlist.type = "xtream";
        // The channel URLs built below reuse this base URL and the demo/secret credentials, in the
        // form /live/demo/secret/<id>.ts.
        playlist.serverUrl = server.baseUrl();
        playlist.username = "demo";
        playlist.password = "secret";
        db.getPlaylistDao().insertPlaylist(playlist);
        return userId;
    }

    /** Starts the launcher screen and lets it work until it starts the next screen. */
    private Intent splashRoutes() throws Exception {
        // Each of up to 200 rounds moves the looper clock on by 100 ms and sleeps 10 ms for
        // background threads, so the splash gets about 20 s of looper time before the null check
        // fails.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 200 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // getNextStartedActivity takes the intent off the stack, unlike the peek above; a later
        // call returns the intent started before this one.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash started no screen", next);
        // The splash must finish itself, so it does not stay in the task under the screen it
        // opened.
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void noPlaylistOpensTheIntroWithItsWelcomeSlide() throws Exception {
        Intent next = splashRoutes();
        assertEquals(AppIntroActivity.class.getName(), next.getComponent().getClassName());
        // With true as the default, a missing extra fails the check, so the splash has to put
        // false explicitly.
        assertFalse(next.getBooleanExtra("skip_welcome_slide", true));
    }

    @Test
    public void recoveredSessionOfALockedProfileOpensProfileSelection() throws Exception {
        // An active PIN on the only profile: the splash is expected to recover the session to that
        // user and still stop at profile selection.
        long userId = addProfileWithPlaylist();
        ParentalCodeEntity pin = new ParentalCodeEntity();
        pin.userId = userId;
        pin.pinCode = "1234";
        pin.isActive = true;
        onWorker(() -> { db.getParentalCodeDao().saveCode(pin); return null; });

        Intent next = splashRoutes();
        assertEquals(ProfileSelectionActivity.class.getName(), next.getComponent().getClassName());
        // The session points at the locked profile even though routing stopped before its content.
        assertEquals(userId, SessionManager.getInstance(ctx).getActiveUserId());
    }

    @Test
    public void activeSessionWithTheGuideAsStartScreenOpensTheGuide() throws Exception {
        long userId = addProfileWithPlaylist();
        // Reads back the generated playlistId, which setActiveUserAndPlaylist needs.
        PlaylistEntity playlist = onWorker(() -> (PlaylistEntity) db.getPlaylistDao().getPlaylistsForUser(userId).get(0));
        SessionManager.getInstance(ctx).setActiveUserAndPlaylist(userId, playlist.playlistId);
        // The start screen is read from IPTVPrefs; "epg" is expected to come back as the
        // navigateTo extra.
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("startup_screen", "epg").commit();

        Intent next = splashRoutes();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("epg", next.getStringExtra("navigateTo"));
        assertTrue(next.getBooleanExtra("fromSplash", false));
    }

    @Test
    public void livePlayerStartScreenReopensTheLastChannelOverTheGuide() throws Exception {
        long userId = addProfileWithPlaylist();
        PlaylistEntity playlist = onWorker(() -> (PlaylistEntity) db.getPlaylistDao().getPlaylistsForUser(userId).get(0));
        // "News One" of the stand-in provider's live streams, as an import stores it.
        ChaineTVEntity channel = new ChaineTVEntity();
        // Id 101 is the id given to saveLastChannel and the targetChannelId checked below.
        channel.id = 101;
        channel.name = "News One";
        // replaceAll removes one trailing slash, so the path joins with a single slash whether or
        // not baseUrl ends in one.
        channel.url = server.baseUrl().replaceAll("/$", "") + "/live/demo/secret/101.ts";
        channel.userId = userId;
        channel.playlistId = playlist.playlistId;
        onWorker(() -> { db.getChaineTVDao().insert(channel); return null; });
        SessionManager session = SessionManager.getInstance(ctx);
        session.setActiveUserAndPlaylist(userId, playlist.playlistId);
        session.saveLastChannel(101, playlist.playlistId);
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("startup_screen", "live_player_epg").commit();

        // Started together, the player on top (Robolectric hands back the most recent first).
        Intent player = splashRoutes();
        // splashRoutes has already taken the player's intent; this call reads the guide's intent,
        // which was started before it.
        Intent guide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), guide.getComponent().getClassName());
        // The guide is told which channel to show, while the player gets that channel's stored
        // URL.
        assertEquals(101, guide.getIntExtra("targetChannelId", -1));
        assertEquals(VideoPlayerActivity_TV.class.getName(), player.getComponent().getClassName());
        assertEquals(channel.url, player.getStringExtra("videoUrl"));
    }

    /** The channel played last is in a group locked behind the profile's PIN: after that PIN the guide alone opens (it asks the group's). */
    @Test
    public void livePlayerStartScreenDoesNotPlayALockedGroupsChannel() throws Exception {
        long userId = addProfileWithPlaylist();
        PlaylistEntity playlist = onWorker(() -> (PlaylistEntity) db.getPlaylistDao().getPlaylistsForUser(userId).get(0));
        // One worker call: the id that insertGroup returns becomes the channel's groupId and the
        // key of the lock row.
        onWorker(() -> {
            com.albevo.wave_iptv.entity.GroupEntity sport = new com.albevo.wave_iptv.entity.GroupEntity();
            sport.playlistId = playlist.playlistId;
            sport.userId = userId;
            sport.originalName = "Sport";
            sport.type = "LIVE";
            ChaineTVEntity channel = new ChaineTVEntity();
            channel.id = 102;
            channel.name = "Sport One";
            channel.url = server.baseUrl().replaceAll("/$", "") + "/live/demo/secret/102.ts";
            channel.userId = userId;
            channel.playlistId = playlist.playlistId;
            channel.groupId = db.getGroupDao().insertGroup(sport);
            db.getChaineTVDao().insert(channel);
            ParentalCodeEntity pin = new ParentalCodeEntity();
            pin.userId = userId;
            pin.pinCode = "1234";
            pin.isActive = true;
            db.getParentalCodeDao().saveCode(pin);
            // The lock row is keyed by user, playlist and the group id generated above.
            db.getGroupLockDao().insertLock(new com.albevo.wave_iptv.entity.GroupLockEntity(userId, playlist.playlistId, channel.groupId, true));
            return null;
        });
        SessionManager session = SessionManager.getInstance(ctx);
        session.setActiveUserAndPlaylist(userId, playlist.playlistId);
        session.saveLastChannel(102, playlist.playlistId);
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("startup_screen", "live_player_epg").commit();
        // The profile's PIN sends the splash to profile selection first, as in the
        // recovered-session test.
        assertEquals(ProfileSelectionActivity.class.getName(), splashRoutes().getComponent().getClassName());

        ProfileSelectionActivity profiles = Robolectric.buildActivity(ProfileSelectionActivity.class).setup().get();
        // Calls what a correct PIN leads to directly, without entering the PIN.
        profiles.openStartupScreen(); // what the profile's PIN leads to
        for (int i = 0; i < 200 && shadowOf(profiles).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(MainActivity2.class.getName(), shadowOf(profiles).getNextStartedActivity().getComponent().getClassName());
        // No second intent: the player for channel 102 was not started behind the guide.
        assertNull(shadowOf(profiles).getNextStartedActivity());
    }

    @Test
    public void recoveredSessionReopensTheLastVodScreenAndGroup() throws Exception {
        addProfileWithPlaylist();
        // WaveIPTVPrefs is a different file from IPTVPrefs; the last group is stored per content
        // type under lastGroup_<type>, here lastGroup_series.
        ctx.getSharedPreferences("WaveIPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("lastContentType", "series").putString("lastGroup_series", "Drama").commit();

        Intent next = splashRoutes();
        assertEquals(FilmsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("series", next.getStringExtra("initialContentType"));
        assertEquals("Drama", next.getStringExtra("initialGroup"));
        assertTrue(next.getBooleanExtra("fastPath", false));
    }

    @Test
    public void updateOnStartupStartsTheContentUpdateOfTheRestoredPlaylist() throws Exception {
        addProfileWithPlaylist();
        // update_epg false has to reach the service intent; reading it with a default of true
        // makes a dropped extra fail the test.
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("update_on_startup", true).putBoolean("update_epg", false).commit();

        splashRoutes();
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        assertEquals("com.albevo.wave_iptv.UPDATE_ACTION", update.getAction());
        assertFalse(update.getBooleanExtra("update_epg", true));
        // A second read returning null shows exactly one service was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void nonTvDeviceRoutesOnlyAfterTheTvRecommendationIsConfirmed() throws Exception {
        // Without leanback the splash holds its routing until the TV recommendation dialog is
        // confirmed.
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, false);
        addProfileWithPlaylist();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = null;
        // Up to 100 rounds of 100 ms looper time for the dialog to appear.
        for (int i = 0; i < 100 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            dialog = ShadowDialog.getLatestDialog();
        }
        assertNotNull(dialog);
        // Six seconds of looper time with the dialog open still start no screen, so routing waits
        // for the click and not for a delay shorter than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(splash).peekNextStartedActivity());

        dialog.findViewById(R.id.btnDialogOk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(FilmsActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The confirmation is recorded in app_prefs under tv_recommendation_shown.
        assertTrue(ctx.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean("tv_recommendation_shown", false));
    }

    @Test
    public void screenReopenedAfterAnHourInTheBackgroundRestartsAtTheSplash() {
        // Background time set two hours back, more than the one hour after which a screen goes
        // back to the splash.
        ctx.getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE).edit()
                .putLong("app_background_time", System.currentTimeMillis() - 2 * 3_600_000L).commit();
        // Only create runs, so the background check already happens while the activity is being
        // created.
        ProfileSelectionActivity screen = Robolectric.buildActivity(ProfileSelectionActivity.class).create().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK removes the screens still in the task, so the splash starts the chain again
        // from an empty task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
    }
}
