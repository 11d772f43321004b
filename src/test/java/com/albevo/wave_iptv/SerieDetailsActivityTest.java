package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.FilmsActivityTest.clickFirstPoster;
import static com.albevo.wave_iptv.FilmsActivityTest.loadStandInPlaylist;
import static com.albevo.wave_iptv.FilmsActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.apollogroup.tvplayer.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.iptv.IptvStandInServer;

/** P07 job 18: the series details screen lists the episodes the stand-in's get_series_info gives; an episode opens the player. */
@RunWith(RobolectricTestRunner.class)
public class SerieDetailsActivityTest {
    private IptvStandInServer server;
    /** The screens a test opened, ended after it. */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        loadStandInPlaylist(server);
        // Episode 1 (3011) watched for a minute: its details open with that progress, for the player to resume.
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        app.auth.SessionManager session = app.auth.SessionManager.getInstance(context);
        Thread save = new Thread(() -> AppDatabase.getInstance(context).episodeProgressDao().saveProgress(new com.albevo.wave_iptv.entity.EpisodeProgressEntity(
                session.getActiveUserId(), session.getActivePlaylistId(), "3011", 60_000L, 1_800_000L, false)));
        save.start();
        save.join();
    }

    @After
    public void tearDown() {
        for (org.robolectric.android.controller.ActivityController<?> screen : opened) screen.pause().stop().destroy();
        opened.clear();
        server.stop();
    }

    /** The series details screen as the series grid opens it. */
    static SerieDetailsActivity openFromGrid() throws Exception {
        FilmsActivity films = open(Robolectric.buildActivity(FilmsActivity.class).setup()).get();
        settle();
        films.findViewById(R.id.menuSeriesClickable).performClick();
        settle();
        clickFirstPoster(films);
        SerieDetailsActivity details = open(Robolectric.buildActivity(SerieDetailsActivity.class,
                shadowOf(films).getNextStartedActivity()).setup()).get();
        settle();
        settle();
        return details;
    }

    @Test
    public void seriesOpenedFromTheGridListsItsEpisodesAndPlaysOne() throws Exception {
        SerieDetailsActivity details = openFromGrid();

        assertEquals(2, details.episodesRecyclerView.getAdapter().getItemCount());
        // The grid's series reaches the screen with its name (tvSerieName reads it as imdbId).
        assertEquals("Harbour Lights", ((android.widget.TextView) details.findViewById(R.id.tvSerieName)).getText().toString());

        details.episodesRecyclerView.measure(1920, 1080);
        details.episodesRecyclerView.layout(0, 0, 1920, 1080);
        details.episodesRecyclerView.getLayoutManager().findViewByPosition(0).performClick();
        settle();
        Intent player = shadowOf(details).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("3011", player.getStringExtra("episodeId"));
        assertEquals(60_000L, player.getLongExtra("start_position", 0L));
    }

    @Test
    public void favouriteButtonListsTheSeriesUnderFavourites() throws Exception {
        SerieDetailsActivity details = openFromGrid();
        details.findViewById(R.id.btnFavorite).performClick();
        settle();

        FilmsActivity films = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        films.findViewById(R.id.menuFavorisClickable).performClick();
        settle();
        assertEquals(java.util.List.of("Harbour Lights"), FilmsActivityTest.gridTitles(films));
    }

    static <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> open(org.robolectric.android.controller.ActivityController<T> screen) {
        opened.add(screen);
        return screen;
    }

    private static String startResume(SerieDetailsActivity details) {
        return ((android.widget.Button) details.findViewById(R.id.btnStartResume)).getText().toString();
    }

    /** The progress bar of an episode row, the rows laid out as on screen. */
    private static android.widget.ProgressBar rowProgress(SerieDetailsActivity details, int row) {
        details.episodesRecyclerView.measure(1920, 1080);
        details.episodesRecyclerView.layout(0, 0, 1920, 1080);
        return details.episodesRecyclerView.getLayoutManager().findViewByPosition(row).findViewById(R.id.pbEpisodeProgress);
    }

    /** Issue 79 item 1: a saved point carries the date it was watched: the button resumes the episode watched last. */
    @Test
    public void theButtonResumesTheEpisodeWatchedLast() throws Exception {
        assertEquals("Resume S01E01", startResume(openFromGrid()));
        Thread.sleep(10);
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        app.auth.SessionManager session = app.auth.SessionManager.getInstance(context);
        Thread save = new Thread(() -> AppDatabase.getInstance(context).episodeProgressDao().saveProgress(new com.albevo.wave_iptv.entity.EpisodeProgressEntity(
                session.getActiveUserId(), session.getActivePlaylistId(), "3012", 65_000L, 299_500L, false)));
        save.start();
        save.join();
        assertEquals("Resume S01E02", startResume(openFromGrid()));
    }

    /** Issue 79 item 2: the rows show the progress just saved: the player's save broadcast (StatusReceiver kind 2) and its result on Back. */
    @Test
    public void theRowsShowTheProgressJustSaved() throws Exception {
        SerieDetailsActivity details = openFromGrid();
        assertEquals(android.view.View.GONE, rowProgress(details, 1).getVisibility());
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(details).sendBroadcast(new Intent("episode_progress_updated")
                .putExtra("episodeId", "3012").putExtra("progress", 65_000L).putExtra("duration", 299_500L).putExtra("isWatched", false));
        settle();
        assertEquals(android.view.View.VISIBLE, rowProgress(details, 1).getVisibility());

        // S1E1 (3 % saved) resumed from its row, then Back: the player's result reaches the row before its broadcast.
        rowProgress(details, 0);
        details.episodesRecyclerView.getLayoutManager().findViewByPosition(0).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        VideoPlayerActivity player = open(Robolectric.buildActivity(VideoPlayerActivity.class, started.intent).setup()).get();
        StandInPlaylistLoader.settle(10000, () -> player.player.getPlaybackState() == androidx.media3.common.Player.STATE_READY);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        player.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(details).receiveResult(started.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertTrue(rowProgress(details, 0).getProgress() >= 20); // 60 s of 5:00 and more
        player.executor.submit(() -> { }).get();
        settle();
    }
}
