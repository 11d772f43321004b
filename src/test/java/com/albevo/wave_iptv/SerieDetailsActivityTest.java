package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.FilmsActivityTest.clickFirstPoster;
import static com.albevo.wave_iptv.FilmsActivityTest.loadStandInPlaylist;
import static com.albevo.wave_iptv.FilmsActivityTest.settle;
import static org.junit.Assert.assertEquals;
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
    @org.junit.Rule
    public final StandInDecoders decoders = new StandInDecoders();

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
        server.stop();
    }

    /** The series details screen as the series grid opens it. */
    static SerieDetailsActivity openFromGrid() throws Exception {
        FilmsActivity films = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        films.findViewById(R.id.menuSeriesClickable).performClick();
        settle();
        clickFirstPoster(films);
        SerieDetailsActivity details = Robolectric.buildActivity(SerieDetailsActivity.class,
                shadowOf(films).getNextStartedActivity()).setup().get();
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

    /** An episode played past a minute (resumed at 60 s) and left: History lists its series. */
    @Test
    @org.robolectric.annotation.Config(shadows = StandInDecoders.Display.class)
    public void anEpisodeWatchedAMinutePutsItsSeriesInTheHistory() throws Exception {
        SerieDetailsActivity details = openFromGrid();
        details.episodesRecyclerView.measure(1920, 1080);
        details.episodesRecyclerView.layout(0, 0, 1920, 1080);
        details.episodesRecyclerView.getLayoutManager().findViewByPosition(0).performClick();
        settle();
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(
                VideoPlayerActivity.class, shadowOf(details).getNextStartedActivity()).setup();
        settle();
        settle();
        player.pause().stop(); // Home
        player.get().executor.submit(() -> { }).get(10, java.util.concurrent.TimeUnit.SECONDS); // the save
        player.destroy();
        org.robolectric.android.controller.ActivityController<FilmsActivity> films = Robolectric.buildActivity(FilmsActivity.class).setup();
        settle();
        films.get().findViewById(R.id.menuHistoryClickable).performClick();
        settle();
        assertEquals("Harbour Lights", ((SerieEntity) films.get().historyAdapter.getItem(0)).nom);
        films.pause().stop().destroy();
    }
}
