/*
 * Starts VideoPlayerActivity under Robolectric with intents built like those of the film and
 * episode screens, then reads the player, its dialogs and the stored settings and progress. Film
 * tests pass videoUrl directly; episode tests pass a server, credentials and an episode id, and
 * expect the URL <server>/series/<user>/<password>/<id>.mp4. Tests that need a real stream start
 * an IptvStandInServer on a free port, wait with StandInPlaylistLoader.settle until the player
 * reports ready, and stop the server in finally. Database rows are read and written on a separate
 * single-thread executor, and the tests wait for an empty task on the activity's executor before
 * checking what it saved. MultiHelper's cached instance is cleared where a test changes player
 * settings.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLHandshakeException;

import androidx.media3.common.C;
import androidx.media3.common.PlaybackException;

import app.ui.PlayerErrorListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A film or an episode reaches the player with its stream URL and resume position. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlayerActivityTest {

    /**
     * setup takes the activity through create, start and resume, so the player is built when it
     * returns.
     */
    private static VideoPlayerActivity start(Intent intent) {
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    /**
     * Each test's intent carries a user and a playlist id; the tests that read saved progress put
     * real ids over these.
     */
    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("userId", 1L).putExtra("playlistId", 2L);
    }

    @Test
    public void filmPlaysItsUrlFromSavedProgress() {
        String url = "http://127.0.0.1:8080/movie/u/p/42.mkv";
        VideoPlayerActivity activity = start(intent().putExtra("filmId", 42).putExtra("videoUrl", url)
                .putExtra("start_position", 90_000L).putExtra("should_resume", true));

        // The media item plays the intent's URL unchanged.
        assertEquals(url, activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
        // Half a second of looper time runs the posted work before the resume position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(90_000L, activity.player.getCurrentPosition());
        assertTrue(activity.player.getPlayWhenReady());
        // subtitles_enabled_default is off: text tracks are not selected
        assertTrue(activity.trackSelector.getParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
    }

    @Test
    public void leavingAFilmSavesItsResumePoint() throws Exception {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor();
        // A user and a playlist written from a worker thread; the progress row is keyed by their
        // generated ids. get with a 10 s limit fails the test instead of hanging.
        long[] ids = worker.submit(() -> {
            com.albevo.wave_iptv.entity.UserEntity user = new com.albevo.wave_iptv.entity.UserEntity();
            user.name = "profil1";
            long userId = db.getUserDao().insertUser(user);
            com.albevo.wave_iptv.entity.PlaylistEntity playlist = new com.albevo.wave_iptv.entity.PlaylistEntity();
            playlist.userOwnerId = userId;
            return new long[] {userId, db.getPlaylistDao().insertPlaylist(playlist)};
        }).get(10, TimeUnit.SECONDS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("userId", ids[0]).putExtra("playlistId", ids[1]).putExtra("filmId", 42)
                .putExtra("videoUrl", "http://127.0.0.1:8080/movie/u/p/42.mkv")
                .putExtra("start_position", 90_000L).putExtra("should_resume", true);
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity> controller =
                Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // pause and stop, as Back or Home leave the screen; the resume point is expected to be
        // saved on the activity's executor.
        controller.pause().stop(); // Back / Home
        // Waiting for an empty task on the same executor lets the save queued at stop finish
        // before the database is read.
        controller.get().executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        com.albevo.wave_iptv.entity.FilmProgressEntity saved = worker.submit(
                () -> db.filmProgressDao().getProgress(42, ids[1], ids[0])).get(10, TimeUnit.SECONDS);
        worker.shutdown();
        // The saved point is the 90 000 ms the player resumed at, as no time passed in between.
        assertEquals(90_000L, saved.getProgress());
    }

    @Test
    public void applyingAnAudioOffsetShiftsTheRestartedAudioByIt() throws Exception {
        VideoPlayerActivity activity = start(intent().putExtra("filmId", 42).putExtra("videoUrl", "http://127.0.0.1:8080/movie/u/p/42.mkv"));
        app.ui.AudioProcessorImpl audio = activity.audioProcessor;
        // 48 kHz stereo 16-bit PCM: 2 channels × 2 bytes = 4 bytes per frame, 48 frames per
        // millisecond.
        audio.configure(new androidx.media3.common.audio.AudioProcessor.AudioFormat(48_000, 2, C.ENCODING_PCM_16BIT));
        audio.flush();
        audio.setOffsetMs(100L); // an earlier Apply, played out
        audio.queueInput(java.nio.ByteBuffer.allocate(4));
        activity.initialSeekPosition = 300L; // the dialog's editor at +300 ms

        // The dialog's click handler reads the editor's value from initialSeekPosition; the shift
        // comes out as 300 ms, not 100 + 300, so it replaces the earlier offset.
        new app.ui.DialogActionClickListener(activity, new android.app.Dialog(activity), 20).onClick(null);

        // 300 ms × 48 frames × 4 bytes = 57 600 bytes of silence before the restarted audio.
        assertEquals(300L * 48 * 4, audio.pendingShiftBytes); // 300 ms of 48 kHz stereo 16-bit silence first
    }

    @Test
    public void episodeUrlIsBuiltFromServerCredentials() {
        // An empty container_extension still gives .mp4, and the trailing slash of serverUrl is
        // not doubled before /series.
        VideoPlayerActivity activity = start(intent().putExtra("episodeId", "777").putExtra("serieId", 5)
                .putExtra("container_extension", "").putExtra("serverUrl", "http://127.0.0.1:8080/")
                .putExtra("username", "u").putExtra("password", "p"));

        assertEquals("http://127.0.0.1:8080/series/u/p/777.mp4",
                activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
        // No start_position in the intent, so playback starts at 0.
        assertEquals(0L, activity.player.getCurrentPosition());
    }

    @Test
    public void anEpisodeOffersTheNextEpisodeOfItsSeries() throws Exception {
        // The series' episodes as its details screen leaves them in the series cache.
        app.ui.SeriesCache.getInstance(RuntimeEnvironment.getApplication()).putSeriesInfo(5, new org.json.JSONObject("{\"episodes\":{\"1\":["
                + "{\"id\":\"777\",\"episode_num\":1,\"title\":\"Arrival\",\"season\":1,\"added\":\"\"},"
                + "{\"id\":\"778\",\"episode_num\":2,\"title\":\"Storm\",\"season\":1,\"added\":\"\"}]}}"));
        VideoPlayerActivity activity = start(intent().putExtra("episodeId", "777").putExtra("serieId", 5)
                .putExtra("container_extension", "").putExtra("serverUrl", "http://127.0.0.1:8080/")
                .putExtra("username", "u").putExtra("password", "p"));
        // The episode lookup runs on the activity's executor; after it, the looper shows the Next
        // button.
        activity.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        android.view.View next = activity.findViewById(com.apollogroup.tvplayer.R.id.btnNext);
        assertEquals(android.view.View.VISIBLE, next.getVisibility());
        next.performClick();
        // Next plays 778 with the same server, credentials and extension rule as 777.
        assertEquals("http://127.0.0.1:8080/series/u/p/778.mp4",
                activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    /** A series whose second episode lacks its title gives no episodes and stores none of them, so a later read isn't left with the first alone. */
    @Test
    public void anEpisodeThatFailsToReadStoresNoneOfItsSeries() throws Exception {
        // Episode 9042 has no title, which the test's comment says makes the series read fail as a
        // whole.
        app.ui.SeriesCache cache = app.ui.SeriesCache.getInstance(RuntimeEnvironment.getApplication());
        cache.putSeriesInfo(904, new org.json.JSONObject("{\"episodes\":{\"1\":["
                + "{\"id\":\"9041\",\"episode_num\":1,\"title\":\"Arrival\",\"season\":1,\"added\":\"\"},"
                + "{\"id\":\"9042\",\"episode_num\":2,\"season\":1,\"added\":\"\"}]}}"));
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // getEpisodesMap runs on a worker, off the main thread, and must return an empty map.
        assertTrue(worker.submit(() -> cache.getEpisodesMap(904)).get(10, TimeUnit.SECONDS).isEmpty());
        // The first episode's insert, had it been sent, lands within a moment.
        java.util.concurrent.Callable<Integer> stored = () -> AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getEpisodeDao().listBySeries("904").size();
        // Polls for up to 2 s, each round counting the stored rows on the worker, and stops early
        // if any appear; the count read afterwards must still be zero.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end && worker.submit(stored).get() == 0; ) Thread.sleep(50);
        assertEquals(0, (int) worker.submit(stored).get(10, TimeUnit.SECONDS));
        worker.shutdown();
    }

    /** An episode played to its end plays the next one with autoplay on, and closes the player with it off. */
    @Test
    public void anEpisodesEndPlaysTheNextOneOrClosesThePlayer() throws Exception {
        // Series 301 with Arrival (3011) and Storm (3012), as the details screen leaves it in the
        // cache.
        app.ui.SeriesCache.getInstance(RuntimeEnvironment.getApplication()).putSeriesInfo(301, new org.json.JSONObject("{\"episodes\":{\"1\":["
                + "{\"id\":\"3011\",\"episode_num\":1,\"title\":\"Arrival\",\"season\":1,\"added\":\"\"},"
                + "{\"id\":\"3012\",\"episode_num\":2,\"title\":\"Storm\",\"season\":1,\"added\":\"\"}]}}"));
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor();
        // One profile and playlist for both rounds, so both rounds save progress under the same
        // keys.
        long[] ids = worker.submit(() -> { // the profile and playlist the player saves the episodes' progress under
            com.albevo.wave_iptv.entity.UserEntity user = new com.albevo.wave_iptv.entity.UserEntity();
            long userId = db.getUserDao().insertUser(user);
            com.albevo.wave_iptv.entity.PlaylistEntity playlist = new com.albevo.wave_iptv.entity.PlaylistEntity();
            playlist.userOwnerId = userId;
            return new long[] {userId, db.getPlaylistDao().insertPlaylist(playlist)};
        }).get(10, TimeUnit.SECONDS);
        java.lang.reflect.Field stored = app.util.MultiHelper.class.getDeclaredField("instance");
        stored.setAccessible(true);
        // The next getInstance builds MultiHelper for this test's application, so the autoplay
        // setting is written where the player reads it.
        stored.set(null, null); // the player settings of this test's application
        standin.iptv.IptvStandInServer server = new standin.iptv.IptvStandInServer(new java.io.File("stubs/iptv-data")).start(0);
        try {
            // The same flow twice: autoplay on, then off; each round starts its own activity.
            for (boolean autoplay : new boolean[] {true, false}) {
                ((android.content.SharedPreferences) app.util.MultiHelper.getInstance(RuntimeEnvironment.getApplication()).primary)
                        .edit().putBoolean("autoplay_enabled", autoplay).commit();
                org.robolectric.android.controller.ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                        intent().putExtra("episodeId", "3011").putExtra("serieId", 301).putExtra("serverUrl", server.baseUrl())
                                .putExtra("username", "demo").putExtra("password", "secret").putExtra("userId", ids[0]).putExtra("playlistId", ids[1])).setup();
                VideoPlayerActivity activity = controller.get();
                // Up to 10 s, until the stream is ready and the episode has been resolved.
                StandInPlaylistLoader.settle(10000, () -> activity.player.getPlaybackState() == androidx.media3.common.Player.STATE_READY && activity.currentEpisode != null);
                // On: 5.5 s before the end, past the 98 % threshold (PlaybackWatcher moves on); off: at the end (VideoPlayerHolder).
                activity.player.seekTo(activity.player.getDuration() - (autoplay ? 5500 : 500));
                // Up to 45 rounds of 100 ms looper time plus 100 ms sleep, about 4.5 s, ending
                // early once the player finishes or is on 3012.
                for (int i = 0; i < 45 && !activity.isFinishing() && !"3012".equals(activity.episodeId); i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(100); // the watcher times the threshold by the wall clock
                }
                // Finishing is expected only with autoplay off.
                assertEquals(!autoplay, activity.isFinishing());
                // With autoplay on the player is on 3012; with it off it stays on 3011 while it
                // closes.
                assertEquals(server.baseUrl() + "/series/demo/secret/" + (autoplay ? "3012" : "3011") + ".mp4",
                        activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
                controller.pause().stop().destroy();
                // awaitTermination returns true only after the executor has been shut down and its
                // queued work has ended, so the read below sees the saves.
                assertTrue(activity.executor.awaitTermination(10, TimeUnit.SECONDS)); // its queued saves end, then its thread
                // Arrival, left by autoplay or closing the player, is saved as watched (its row's full bar, the button's S01E02).
                assertTrue(worker.submit(() -> db.getEpisodeProgressDao().getProgress(ids[1], ids[0], "3011").isWatched).get(10, TimeUnit.SECONDS));
            }
        } finally {
            server.stop();
            worker.shutdown();
        }
    }

    /** The episode that Next or Previous leaves keeps its point, as the one autoplay or Back leaves. */
    @Test
    public void nextAndPreviousKeepThePointOfTheEpisodeTheyLeave() throws Exception {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        ExecutorService worker = Executors.newSingleThreadExecutor();
        long[] ids = worker.submit(() -> { // the profile and playlist the player saves the episodes' progress under
            long userId = db.getUserDao().insertUser(new com.albevo.wave_iptv.entity.UserEntity());
            com.albevo.wave_iptv.entity.PlaylistEntity playlist = new com.albevo.wave_iptv.entity.PlaylistEntity();
            playlist.userOwnerId = userId;
            return new long[] {userId, db.getPlaylistDao().insertPlaylist(playlist)};
        }).get(10, TimeUnit.SECONDS);
        standin.iptv.IptvStandInServer server = new standin.iptv.IptvStandInServer(new java.io.File("stubs/iptv-data")).start(0);
        try {
            // Starts Arrival with the 98 % threshold, under the profile and playlist made above.
            org.robolectric.android.controller.ActivityController<VideoPlayerActivity> controller =
                    arrival(server.baseUrl(), 98, intent().putExtra("userId", ids[0]).putExtra("playlistId", ids[1]));
            VideoPlayerActivity activity = controller.get();
            // Each step seeks into the episode, leaves it and checks the point saved for the
            // episode it left.
            for (String[] step : new String[][] {{"3011", "3012"}, {"3012", "3011"}}) { // Next from Arrival, Previous from Storm
                // Up to 10 s for a known duration and a resolved episode, checked again after the
                // switch in the first step.
                StandInPlaylistLoader.settle(10000, () -> activity.player.getDuration() > 0 && activity.currentEpisode != null);
                activity.player.seekTo(90_000);
                // The first step leaves 3011 by Next, the second leaves 3012 by Previous.
                activity.findViewById(step[0].equals("3011") ? com.apollogroup.tvplayer.R.id.btnNext : com.apollogroup.tvplayer.R.id.btnPrevious).performClick();
                assertEquals(step[1], activity.episodeId);
                // The save of the episode just left is queued on the activity's executor; waiting
                // for an empty task lets it finish first.
                activity.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
                // Both episodes left at 90 s store 90 000 ms.
                assertEquals(90_000L, worker.submit(() -> db.getEpisodeProgressDao().getProgress(ids[1], ids[0], step[0]).getProgress()).get(10, TimeUnit.SECONDS).longValue());
            }
            controller.pause().stop().destroy();
        } finally {
            server.stop();
            worker.shutdown();
        }
    }

    /** Harbour Lights (the stand-in's series 301) as its details screen leaves it, Arrival playing with Autoplay On and "Next episode at" as given. */
    private static org.robolectric.android.controller.ActivityController<VideoPlayerActivity> arrival(String baseUrl, int threshold) throws Exception {
        // Keeps the default ids from intent(), for tests that do not read saved progress.
        return arrival(baseUrl, threshold, intent());
    }

    /**
     * Puts the series into the cache, stores autoplay on with the given threshold, and starts the
     * player on Arrival; the caller stops the activity.
     */
    private static org.robolectric.android.controller.ActivityController<VideoPlayerActivity> arrival(String baseUrl, int threshold, Intent intent) throws Exception {
        app.ui.SeriesCache.getInstance(RuntimeEnvironment.getApplication()).putSeriesInfo(301, new org.json.JSONObject("{\"episodes\":{\"1\":["
                + "{\"id\":\"3011\",\"episode_num\":1,\"title\":\"Arrival\",\"season\":1,\"added\":\"\"},"
                + "{\"id\":\"3012\",\"episode_num\":2,\"title\":\"Storm\",\"season\":1,\"added\":\"\"}]}}"));
        // Cleared first, so the two settings below are written into this application's
        // preferences.
        forgetPlayerSettings();
        ((android.content.SharedPreferences) app.util.MultiHelper.getInstance(RuntimeEnvironment.getApplication()).primary).edit()
                .putBoolean("autoplay_enabled", true).putInt("autoplay_episode_threshold_percent", threshold).commit(); // as Preferences ▸ Player stores them
        // The series id, episode id and server credentials are what the player builds Arrival's
        // URL from.
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent.putExtra("episodeId", "3011").putExtra("serieId", 301)
                .putExtra("serverUrl", baseUrl).putExtra("username", "demo").putExtra("password", "secret")).setup();
    }

    /** The player settings (IdPrefs) are read again from the next test's application. */
    private static void forgetPlayerSettings() throws Exception {
        // Nulls MultiHelper's static instance, so its next getInstance reads the settings of the
        // current application.
        java.lang.reflect.Field stored = app.util.MultiHelper.class.getDeclaredField("instance");
        stored.setAccessible(true);
        stored.set(null, null);
    }

    /** Plays the episode from msBeforeEnd before its end until the player is on episodeId, at most 4.5 s of it (short of its end). */
    private static void playOn(VideoPlayerActivity activity, long msBeforeEnd, String episodeId) throws Exception {
        // Up to 10 s until the stream is ready and the episode has been resolved.
        StandInPlaylistLoader.settle(10000, () -> activity.player.getPlaybackState() == androidx.media3.common.Player.STATE_READY && activity.currentEpisode != null);
        // Seeks msBeforeEnd short of the reported duration.
        activity.player.seekTo(activity.player.getDuration() - msBeforeEnd);
        // At most 45 rounds of 100 ms looper time and 100 ms sleep, about 4.5 s; with 5.5 s left
        // the end is not reached, so a move comes from the threshold alone.
        for (int i = 0; i < 45 && !episodeId.equals(activity.episodeId); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100); // the watcher times the threshold by the wall clock
        }
    }

    /** Each episode that starts gets its own threshold: Arrival moves on to Storm, and again once Previous brought it back. */
    @Test
    public void eachEpisodeMovesOnAtItsThreshold() throws Exception {
        standin.iptv.IptvStandInServer server = new standin.iptv.IptvStandInServer(new java.io.File("stubs/iptv-data")).start(0);
        try {
            // The 98 % threshold; playOn seeks 5.5 s before the end, to 98.2 %.
            org.robolectric.android.controller.ActivityController<VideoPlayerActivity> controller = arrival(server.baseUrl(), 98);
            VideoPlayerActivity activity = controller.get();
            playOn(activity, 5500, "3012"); // 294.5 s of 300: past 98 %
            assertEquals("3012", activity.episodeId);
            // Previous brings Arrival back, and the second playOn must reach 3012 again, so the
            // replayed episode has its threshold check once more.
            activity.findViewById(com.apollogroup.tvplayer.R.id.btnPrevious).performClick();
            assertEquals("3011", activity.episodeId);
            playOn(activity, 5500, "3012");
            // The URL in play is Storm's, not only the episodeId.
            assertEquals(server.baseUrl() + "/series/demo/secret/3012.mp4", activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    /** With "Next episode at" 95 %, Arrival moves on at 288 s of 300, short of 98 %. */
    @Test
    public void theNextEpisodeComesAtTheChosenThreshold() throws Exception {
        standin.iptv.IptvStandInServer server = new standin.iptv.IptvStandInServer(new java.io.File("stubs/iptv-data")).start(0);
        try {
            // With 95 %, 12 s before the end of 300 s is 288 s, 96 %: past 95 but short of 98, so
            // the move follows the chosen threshold.
            org.robolectric.android.controller.ActivityController<VideoPlayerActivity> controller = arrival(server.baseUrl(), 95);
            playOn(controller.get(), 12000, "3012");
            assertEquals("3012", controller.get().episodeId);
            controller.pause().stop().destroy();
        } finally {
            // In finally, so the 95 % threshold does not stay in the cached MultiHelper for a
            // later test.
            forgetPlayerSettings();
            server.stop();
        }
    }

    @Test
    public void savedProgressIsIgnoredWithoutShouldResume() {
        // start_position without should_resume, so the stored 90 s must be ignored.
        VideoPlayerActivity activity = start(intent().putExtra("filmId", 42)
                .putExtra("videoUrl", "http://127.0.0.1:8080/movie/u/p/42.mp4").putExtra("start_position", 90_000L));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Still 0 after half a second of looper time.
        assertEquals(0L, activity.player.getCurrentPosition());
    }

    @Test
    public void episodeWithoutCredentialsClosesThePlayer() {
        // An episode id with no server or credentials: the activity finishes during setup.
        VideoPlayerActivity activity = start(intent().putExtra("episodeId", "777"));

        assertTrue(activity.isFinishing());
        // The player is never created in that case.
        assertNull(activity.player);
    }

    @Test
    public void httpsStreamFallsBackToHttpOnSslError() {
        VideoPlayerActivity activity = start(intent().putExtra("filmId", 42)
                .putExtra("videoUrl", "https://127.0.0.1:8443/movie/u/p/42.mp4"));
        // Lets the player's setup settle before the error is delivered.
        shadowOf(Looper.getMainLooper()).idle();

        // The listener gets a PlaybackException whose cause is an SSLHandshakeException, as a TLS
        // failure on the https stream would raise.
        new PlayerErrorListener(activity).onPlayerError(new PlaybackException("tls",
                new SSLHandshakeException("handshake"), PlaybackException.ERROR_CODE_IO_UNSPECIFIED));

        // The player is rebuilt on http with the same host, port and path; only the scheme
        // changes.
        assertEquals("http://127.0.0.1:8443/movie/u/p/42.mp4",
                activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
        // The intent's videoUrl is updated to the http URL as well.
        assertEquals("http://127.0.0.1:8443/movie/u/p/42.mp4", activity.getIntent().getStringExtra("videoUrl"));
    }

    @Test
    public void bufferProfilePickStoresTheFilmPresetAndRestartsThePlayer() {
        String url = "http://127.0.0.1:8080/movie/u/p/42.mkv";
        VideoPlayerActivity activity = start(intent().putExtra("filmId", 42).putExtra("videoUrl", url));
        // The instance before the pick, compared by reference below.
        androidx.media3.exoplayer.ExoPlayer before = activity.player;
        android.widget.TextView label = new android.widget.TextView(activity);
        // A one-slot array holding the preset shown in the row; the listener writes the new choice
        // into it.
        String[] held = {"auto"};

        // The buffer profile row of the advanced options opens the preset dialog.
        new app.ui.PlayerDialogClickListener(activity, label, held, 11).onClick(label);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        androidx.recyclerview.widget.RecyclerView presets = dialog.findViewById(com.apollogroup.tvplayer.R.id.rvBufferPresets);
        // Measured and laid out by hand at 800×1000, so that the rows have view holders;
        // findViewHolderForAdapterPosition returns null for rows never laid out.
        presets.measure(android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY));
        presets.layout(0, 0, 800, 1000);
        presets.findViewHolderForAdapterPosition(1).itemView.performClick(); // "large"

        // The preset is stored under buffer_mode_vod, the key for films.
        assertEquals("large", activity.getSharedPreferences("IPTVPrefs", 0).getString("buffer_mode_vod", null));
        assertEquals("large", held[0]);
        assertTrue(!dialog.isShowing());
        // A new ExoPlayer instance, still on the same URL.
        assertTrue(activity.player != before);
        assertEquals(url, activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void advancedOptionsAutoplayRowTogglesTheStoredSetting() {
        VideoPlayerActivity activity = start(intent().putExtra("filmId", 42)
                .putExtra("videoUrl", "http://127.0.0.1:8080/movie/u/p/42.mkv"));
        // The stored setting may be either value; the checks below expect it flipped both in
        // storage and on the activity.
        boolean before = activity.autoPlay;
        String off = activity.getString(com.apollogroup.tvplayer.R.string.advanced_option_state_inactive);
        String on = activity.getString(com.apollogroup.tvplayer.R.string.advanced_option_state_active);

        // The Options control opens the advanced options; its autoplay row flips the setting.
        activity.findViewById(com.apollogroup.tvplayer.R.id.btnAdvanced).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(com.apollogroup.tvplayer.R.id.container_autoplay).performClick();

        assertEquals(!before, app.util.MultiHelper.getInstance(activity).isAutoplayEnabled());
        assertEquals(!before, activity.autoPlay);
        android.widget.TextView row = dialog.findViewById(com.apollogroup.tvplayer.R.id.text_autoplay_state);
        // The same id is looked up in the dialog and in the activity's layout: the row's state
        // text and the player's indicator.
        android.widget.TextView indicator = activity.findViewById(com.apollogroup.tvplayer.R.id.text_autoplay_state);
        // The text says active after the flip from off, and inactive after the flip from on.
        assertEquals(before ? off : on, row.getText().toString());
        assertEquals(before ? off : on, indicator.getText().toString());
    }

    @Test
    public void clockOverlayTakesItsStoredPositionAndSize() throws Exception {
        java.lang.reflect.Field stored = app.util.MultiHelper.class.getDeclaredField("instance");
        stored.setAccessible(true);
        // Cleared so the clock settings below are stored for this application before the activity
        // reads them.
        stored.set(null, null); // the player settings of this test's application
        app.util.MultiHelper settings = app.util.MultiHelper.getInstance(RuntimeEnvironment.getApplication());
        settings.setPlayerClockOverlayEnabled(true);
        // Size 0 and position 3 are expected to come out as 16 sp and BOTTOM|END.
        settings.setPlayerClockOverlaySize(0);
        ((android.content.SharedPreferences) settings.primary).edit().putInt("player_clock_overlay_position", 3).commit();
        VideoPlayerActivity activity = start(intent().putExtra("filmId", 42)
                .putExtra("videoUrl", "http://127.0.0.1:8080/movie/u/p/42.mkv"));

        android.widget.TextView clock = activity.findViewById(com.apollogroup.tvplayer.R.id.textClockOpacityValue);
        assertEquals(android.view.View.VISIBLE, clock.getVisibility());
        assertEquals(android.view.Gravity.BOTTOM | android.view.Gravity.END,
                ((android.widget.FrameLayout.LayoutParams) clock.getLayoutParams()).gravity);
        // 16 sp converted to pixels with the activity's display metrics, within half a pixel.
        assertEquals(android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 16f,
                activity.getResources().getDisplayMetrics()), clock.getTextSize(), 0.5f);
    }

    @Test
    public void streamRequestCarriesThePlayerHeaders() throws Exception {
        AtomicReference<String> accept = new AtomicReference<>();
        CountDownLatch requested = new CountDownLatch(1);
        // A JDK HttpServer on a free port; it records the Accept header of the first request and
        // answers 404 with no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            accept.set(ex.getRequestHeaders().getFirst("Accept"));
            requested.countDown();
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        try {
            // Only the player's first request is needed; the 404 ends the playback.
            start(intent().putExtra("filmId", 7).putExtra("videoUrl",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/movie/u/p/7.mp4"));
            shadowOf(Looper.getMainLooper()).idle();
            // The request comes from the player's loading thread, so the test waits on the latch
            // for up to 10 s.
            assertTrue(requested.await(10, TimeUnit.SECONDS));
            assertEquals("*/*", accept.get());
        } finally {
            server.stop(0);
        }
    }

    /** The Subtitles control's dialog, then one of its buttons (Style, Sync, Language): the dialog it opens. */
    private static android.app.Dialog subtitleDialog(VideoPlayerActivity activity, int button) {
        // The Subtitles control's dialog; button is one of AlertDialog's BUTTON_ constants:
        // neutral opens Style, negative Sync, positive Language in the tests below.
        activity.findViewById(com.apollogroup.tvplayer.R.id.btnSubtitles).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog just opened by the button, after the looper has run.
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    private static void pick(android.app.Dialog dialog, int list, int row) {
        // Measures and lays out the list at 400×800, so the row at the given adapter position has
        // a view holder to click.
        androidx.recyclerview.widget.RecyclerView rows = dialog.findViewById(list);
        rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 400, 800);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /** Subtitles ▸ Style: a size, a background and a text colour chosen in the editor show on the subtitles of the next playback. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void subtitleStyleChosenInItsEditorShowsOnTheSubtitles() {
        Intent film = intent().putExtra("filmId", 42).putExtra("videoUrl", "http://127.0.0.1:8080/movie/u/p/42.mp4");
        android.app.Dialog editor = subtitleDialog(start(film), android.app.AlertDialog.BUTTON_NEUTRAL);
        pick(editor, com.apollogroup.tvplayer.R.id.rvSubtitleSize, 2); // Large
        pick(editor, com.apollogroup.tvplayer.R.id.rvSubtitleBackground, 2); // Semi-transparent
        pick(editor, com.apollogroup.tvplayer.R.id.rvSubtitleTextColor, 1); // Yellow
        // button1 is the positive button of the editor, which keeps the choices.
        editor.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A second activity started from the same intent has to show the stored style.
        androidx.media3.ui.SubtitleView subtitles = start(film).playerView.getSubtitleView();
        subtitles.setCues(java.util.List.of(new androidx.media3.common.text.Cue.Builder().setText("Hello").build()));
        subtitles.measure(android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY));
        subtitles.layout(0, 0, 1280, 720);
        // The subtitle view drawn into a 1280×720 bitmap after one cue is set.
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(1280, 720, android.graphics.Bitmap.Config.ARGB_8888);
        subtitles.draw(new android.graphics.Canvas(frame));
        int yellow = 0;
        int box = 0;
        // Counts pixels that are exactly YELLOW and exactly 0x80000000, black at half alpha;
        // blended edges match neither colour, so only solid areas count.
        for (int x = 0; x < 1280; x++) {
            for (int y = 0; y < 720; y++) {
                int pixel = frame.getPixel(x, y);
                yellow += pixel == android.graphics.Color.YELLOW ? 1 : 0;
                box += pixel == 0x80000000 ? 1 : 0;
            }
        }
        assertTrue("yellow text", yellow > 0);
        assertTrue("a semi-transparent box behind it", box > 0);
        // Large is stored as 30 in PlayerPreferences.
        assertEquals(30, RuntimeEnvironment.getApplication().getSharedPreferences("PlayerPreferences", 0).getInt("pref_subtitle_size", 0));
    }

    /** Subtitles ▸ Sync: +0.5 s, reset, +0.5 s, OK: the film's offset is stored and the next playback starts with it. */
    @Test
    public void subtitleSyncMovesTheSubtitlesByHalfASecondAndResets() throws Exception {
        Intent film = intent().putExtra("filmId", 42).putExtra("videoUrl", "http://127.0.0.1:8080/movie/u/p/42.mp4");
        VideoPlayerActivity playing = start(film);
        android.app.Dialog sync = subtitleDialog(playing, android.app.AlertDialog.BUTTON_NEGATIVE);
        android.widget.TextView offset = sync.findViewById(com.apollogroup.tvplayer.R.id.textSubtitleOffset);
        // Each Later step adds 0.5 s; the label shows one decimal with its sign.
        sync.findViewById(com.apollogroup.tvplayer.R.id.btnSubtitleLater).performClick();
        assertEquals("+0.5 s", offset.getText().toString());
        sync.findViewById(com.apollogroup.tvplayer.R.id.btnSubtitleReset).performClick();
        assertEquals("+0.0 s", offset.getText().toString());
        sync.findViewById(com.apollogroup.tvplayer.R.id.btnSubtitleLater).performClick();
        sync.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The offset is stored per film id, in milliseconds: subtitle_offset_42 = 500.
        assertEquals(500L, RuntimeEnvironment.getApplication().getSharedPreferences("PlayerPreferences", 0).getLong("subtitle_offset_42", 0L));
        // The text renderer shows the subtitles 0.5 s later; the film played again takes it once its stream is ready (PlaybackListener).
        assertEquals(500_000L, (long) org.robolectric.util.ReflectionHelpers.getField(playing.textRenderer, "subtitleOffsetUs"));
        standin.iptv.IptvStandInServer server = new standin.iptv.IptvStandInServer(new java.io.File("stubs/iptv-data")).start(0);
        try {
            // putExtra changes film itself, so this intent plays a real stream from the server;
            // the offset is read only once the stream is ready.
            VideoPlayerActivity again = start(film.putExtra("videoUrl", server.baseUrl() + "/movie/demo/secret/201.mp4"));
            StandInPlaylistLoader.settle(10000, () -> again.player.getPlaybackState() == androidx.media3.common.Player.STATE_READY);
            assertEquals(500_000L, (long) org.robolectric.util.ReflectionHelpers.getField(again.textRenderer, "subtitleOffsetUs"));
        } finally {
            server.stop();
        }
    }

    /** Subtitles ▸ Language: the subtitle search language chosen in the player is stored. */
    @Test
    public void subtitleSearchLanguageIsChosenInThePlayer() {
        android.app.Dialog languages = subtitleDialog(start(intent().putExtra("filmId", 42)
                .putExtra("videoUrl", "http://127.0.0.1:8080/movie/u/p/42.mp4")), android.app.AlertDialog.BUTTON_POSITIVE);
        ((app.dialog.AppDialog) languages).getListView().performItemClick(null, 1, 1); // French

        assertEquals("fr", RuntimeEnvironment.getApplication().getSharedPreferences("IPTVPrefs", 0).getString("open_subtitles_pref_lang", null));
    }

    private static org.robolectric.android.controller.ActivityController<VideoPlayerActivity> film(String url) {
        // setup already ran, so callers stop and destroy the activity through the controller.
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent().putExtra("filmId", 42).putExtra("videoUrl", url)).setup();
    }

    /** Format: each row sets the resize mode its name says (Fill screen fills the frame, Fit (keep ratio) keeps it). */
    @Test
    public void formatRowsSetTheResizeModeTheyName() {
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity> player = film("http://127.0.0.1:8080/movie/u/p/42.mp4");
        player.get().findViewById(com.apollogroup.tvplayer.R.id.btnAspectRatio).performClick();
        ((app.dialog.AppDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals(androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL, player.get().playerView.getResizeMode());
        player.get().findViewById(com.apollogroup.tvplayer.R.id.btnAspectRatio).performClick();
        ((app.dialog.AppDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT, player.get().playerView.getResizeMode());
        player.pause().stop().destroy();
    }

    /** Related, in the episode player: the episode that plays is marked, the next one after Next. */
    @Test
    public void relatedMarksTheEpisodeThatPlays() throws Exception {
        app.ui.SeriesCache.getInstance(RuntimeEnvironment.getApplication()).putSeriesInfo(5, new org.json.JSONObject("{\"episodes\":{\"1\":["
                + "{\"id\":\"777\",\"episode_num\":1,\"title\":\"Arrival\",\"season\":1,\"added\":\"\"},"
                + "{\"id\":\"778\",\"episode_num\":2,\"title\":\"Storm\",\"season\":1,\"added\":\"\"}]}}"));
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
                intent().putExtra("episodeId", "777").putExtra("serieId", 5).putExtra("container_extension", "")
                        .putExtra("serverUrl", "http://127.0.0.1:1/").putExtra("username", "u").putExtra("password", "p")).setup();
        VideoPlayerActivity activity = player.get();
        // The episode list is read on the activity's executor; the looper then posts it to the
        // screen.
        activity.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        // Arrival's row is marked (the player, which reaches no stream here, stays on it), Storm's after Next. The rows
        // come in the order an earlier test stored the episodes (SeriesCache inserts them at once), hence by title.
        activity.findViewById(com.apollogroup.tvplayer.R.id.btnRelated).performClick();
        // selectedPosition indexes the adapter's items; the title at that index is the marked row.
        assertEquals("Arrival", ((com.albevo.wave_iptv.EpisodeEntity) activity.episodeAdapter.items.get(activity.episodeAdapter.selectedPosition)).title);
        activity.findViewById(com.apollogroup.tvplayer.R.id.btnNext).performClick();
        activity.findViewById(com.apollogroup.tvplayer.R.id.btnRelated).performClick();
        assertEquals("Storm", ((com.albevo.wave_iptv.EpisodeEntity) activity.episodeAdapter.items.get(activity.episodeAdapter.selectedPosition)).title);
        player.pause().stop().destroy();
    }

    /** Technical info on the TV screen: a value stands readable beside its label (the stream's URL on one line, not squeezed). */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void technicalInfoShowsEachValueBesideItsLabel() {
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity> player = film("http://127.0.0.1:8080/movie/u/p/42.mp4");
        player.get().findViewById(com.apollogroup.tvplayer.R.id.btnAdvanced).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.apollogroup.tvplayer.R.id.container_technical_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        android.widget.TextView url = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.apollogroup.tvplayer.R.id.textVideoUrlValue);
        assertEquals("http://127.0.0.1:8080/movie/u/p/42.mp4", url.getText().toString());
        // The value's laid-out width must be at least the measured width of its text, so the URL
        // fits on one line without being squeezed.
        assertTrue("value width " + url.getWidth(), url.getWidth() >= url.getPaint().measureText(url.getText().toString()));
        player.pause().stop().destroy();
    }

    /** Technical info in the episode player: headed by the episode's name, with the URL that plays, also after Next. */
    @Test
    public void technicalInfoNamesTheEpisodeAndTheUrlThatPlays() throws Exception {
        app.ui.SeriesCache.getInstance(RuntimeEnvironment.getApplication()).putSeriesInfo(5, new org.json.JSONObject("{\"episodes\":{\"1\":["
                + "{\"id\":\"777\",\"episode_num\":1,\"title\":\"Arrival\",\"season\":1,\"added\":\"\"},"
                + "{\"id\":\"778\",\"episode_num\":2,\"title\":\"Storm\",\"season\":1,\"added\":\"\"}]}}"));
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
                intent().putExtra("episodeId", "777").putExtra("serieId", 5).putExtra("episodeTitle", "Arrival").putExtra("container_extension", "")
                        .putExtra("serverUrl", "http://127.0.0.1:1/").putExtra("username", "u").putExtra("password", "p")).setup();
        VideoPlayerActivity activity = player.get();
        activity.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        // The first heading is the Arrival extra as given; after Next it is built as S1E2 - Storm
        // from the cached season, number and title.
        assertEquals("Arrival http://127.0.0.1:1/series/u/p/777.mp4", technicalInfo(activity));
        activity.findViewById(com.apollogroup.tvplayer.R.id.btnNext).performClick();
        assertEquals("S1E2 - Storm http://127.0.0.1:1/series/u/p/778.mp4", technicalInfo(activity));
        player.pause().stop().destroy();
    }

    /** Advanced options ▸ Technical info: its heading and Video URL. */
    private static String technicalInfo(VideoPlayerActivity activity) {
        // Opens the advanced options, then Technical info, and reads the dialog shown last.
        activity.findViewById(com.apollogroup.tvplayer.R.id.btnAdvanced).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.apollogroup.tvplayer.R.id.container_technical_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog info = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String text = ((android.widget.TextView) info.findViewById(com.apollogroup.tvplayer.R.id.textFilmTitle)).getText() + " "
                + ((android.widget.TextView) info.findViewById(com.apollogroup.tvplayer.R.id.textVideoUrlValue)).getText();
        // Dismissed, so the next call reads the dialog it opens and not this one.
        info.dismiss();
        return text;
    }

    /** Subtitles: the dialog under its title, its first row turning them off in words. */
    @Test
    public void subtitlesDialogHasItsTitleAndAnOffRow() {
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity> player = film("http://127.0.0.1:8080/movie/u/p/42.mp4");
        player.get().findViewById(com.apollogroup.tvplayer.R.id.btnSubtitles).performClick();
        android.app.AlertDialog subtitles = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The title is read from the dialog's shadow.
        assertEquals("Subtitles", String.valueOf(shadowOf(subtitles).getTitle()));
        // The first row of the list is the text that turns subtitles off.
        assertEquals("Subtitles off", subtitles.getListView().getAdapter().getItem(0));
        player.pause().stop().destroy();
    }

    /** Audio: the stream's AC-3 track (a receiver passes it through) listed under the dialog's title; picking it keeps playing. */
    @Test
    @Config(shadows = StandInDecoders.Display.class)
    public void audioListsTheStreamsTrackAndPickingItKeepsPlaying() throws Exception {
        // StandInDecoders.register and the Display shadow come before the player is built; the
        // decoder cache is cleared in finally, so later tests do not reuse what it found.
        StandInDecoders.register();
        standin.iptv.IptvStandInServer server = new standin.iptv.IptvStandInServer(new java.io.File("stubs/iptv-data")).start(0);
        try {
            org.robolectric.android.controller.ActivityController<VideoPlayerActivity> player = film(server.baseUrl() + "/movie/demo/secret/201.mp4");
            VideoPlayerActivity activity = player.get();
            StandInPlaylistLoader.settle(10000, () -> activity.player.getPlaybackState() == androidx.media3.common.Player.STATE_READY);
            activity.findViewById(com.apollogroup.tvplayer.R.id.btnAudio).performClick();
            android.app.AlertDialog audio = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals("Audio tracks", shadowOf(audio).getTitle().toString());
            // The track is listed as its language with its MIME type in brackets.
            assertEquals("English (audio/ac3)", audio.getListView().getAdapter().getItem(0));
            audio.getListView().performItemClick(null, 0, 0);
            // The position right after the pick; playback must then get 2 s past it.
            long at = activity.player.getCurrentPosition();
            // Up to 30 rounds of 100 ms wall time, idling the looper, plus 100 ms of looper time,
            // ending early once the position is 2 s past the pick.
            for (int i = 0; i < 30 && activity.player.getCurrentPosition() < at + 2000; i++) {
                StandInPlaylistLoader.settle(100, () -> false);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }

            assertTrue(activity.player.isPlaying());
            player.pause().stop().destroy();
        } finally {
            server.stop();
            androidx.media3.exoplayer.mediacodec.MediaCodecUtil.clearDecoderInfoCache();
        }
    }

    /** A film paused at 1:30 whose picture size turns unknown is started again from its point, not from the start. */
    @Test
    public void anUnknownPictureSizeKeepsThePointOfThePausedFilm() throws Exception {
        standin.iptv.IptvStandInServer server = new standin.iptv.IptvStandInServer(new java.io.File("stubs/iptv-data")).start(0);
        try {
            VideoPlayerActivity activity = start(intent().putExtra("filmId", 42).putExtra("videoUrl", server.baseUrl() + "/movie/demo/secret/201.mp4")
                    .putExtra("start_position", 90_000L).putExtra("should_resume", true));
            StandInPlaylistLoader.settle(10000, () -> activity.player.getPlaybackState() == androidx.media3.common.Player.STATE_READY);
            // Paused at the resume point, 90 s, before the picture size turns unknown.
            activity.player.pause();
            // The listener is called directly with VideoSize.UNKNOWN, as the player would report
            // it.
            new app.ui.PlayerEventListener(activity, "VideoPlayerActivity").onVideoSizeChanged(androidx.media3.common.VideoSize.UNKNOWN);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // After two seconds of looper time the position is still at or past 90 s, so the
            // restart kept the paused point.
            assertTrue(activity.player.getCurrentPosition() >= 90_000L);
        } finally {
            server.stop();
        }
    }
}
