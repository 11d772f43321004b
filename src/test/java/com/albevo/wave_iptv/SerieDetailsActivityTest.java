package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.FilmsActivityTest.clickFirstPoster;
import static com.albevo.wave_iptv.FilmsActivityTest.delivered;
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

/** The series details screen lists the episodes the stand-in's get_series_info gives; an episode opens the player. */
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
    public void tearDown() throws Exception {
        StandInPlaylistLoader.endScreens();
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
                delivered(shadowOf(films).getNextStartedActivity())).setup().get();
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

    /** The Series grid's panel shows the rating and summary, and Favourites' series opens with its summary, rating, genres and episodes. */
    @Test
    public void aSeriesShowsItsRatingAndSummaryFromTheGridAndFromFavourites() throws Exception {
        FilmsActivity films = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        films.findViewById(R.id.menuSeriesClickable).performClick();
        settle();
        assertEquals("8.0/10", text(films, R.id.tvFilmNoteValue));
        assertEquals("Life at the port.", text(films, R.id.tvFilmSummary));
        FilmsActivityTest.optionsOfFirstPoster(films).findViewById(R.id.llFavoriteOption).performClick();
        app.ui.FavoritesManager.getInstance(films).executor.submit(() -> { }).get(10, java.util.concurrent.TimeUnit.SECONDS); // stored before Favourites reads
        films.findViewById(R.id.menuFavorisClickable).performClick();
        settle();
        clickFirstPoster(films);
        SerieDetailsActivity details = Robolectric.buildActivity(SerieDetailsActivity.class,
                shadowOf(films).getNextStartedActivity()).setup().get();
        settle();
        assertEquals("Life at the port.", text(details, R.id.tvSerieSummary));
        assertEquals("8.0", text(details, R.id.tvRatingValue));
        assertEquals("Drama, Mystery", text(details, R.id.tvSerieGenre));
        assertEquals(2, details.episodesRecyclerView.getAdapter().getItemCount());
    }

    /** With TMDB on, a series with a TMDB id opens and shows TMDB's first air date and cast. */
    @Test
    public void aSeriesWithATmdbIdShowsTmdbsDetails() throws Exception {
        String tmdb = app.tmdb.TmdbApi.baseUrl;
        app.tmdb.TmdbApi.baseUrl = server.baseUrl() + "/tmdb";
        try {
            SerieDetailsActivity details = openFromGrid();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            assertEquals("May 1, 2021", text(details, R.id.tvReleaseDate));
            assertEquals("Leo Marsh, Ava Stone, Tom Reed", text(details, R.id.tvCast));
        } finally {
            app.tmdb.TmdbApi.baseUrl = tmdb;
        }
    }

    /** OK on the summary opens the synopsis dialog (SerieDetailsClickListener kind 3). */
    @Test
    public void okOnTheSummaryOpensTheSynopsis() throws Exception {
        SerieDetailsActivity details = openFromGrid();
        details.summaryView.performClick();
        settle();
        android.app.Dialog synopsis = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Life at the port.", ((android.widget.TextView) synopsis.findViewById(R.id.tvDialogBiographyBody)).getText().toString());
        synopsis.dismiss();
    }

    /** A held Back opens the exit dialog, whose Confirm (ActionClickListener kind 15) ends the screens;
     *  on the start command's TV (never in touch mode) the dialog opens on Confirm, as its code asks. */
    @Test
    @org.robolectric.annotation.Config(shadows = com.apollogroup.tvplayer.devtools.LaunchRun.TvConfig.class)
    public void aHeldBackThenConfirmLeavesTheApp() throws Exception {
        SerieDetailsActivity details = openFromGrid();
        details.dispatchKeyEvent(new android.view.KeyEvent(0, 0, android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK, 1));
        settle();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).isFocused());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertTrue(details.isFinishing());
    }

    /** The episode spotlight stays hidden until an episode row takes the focus (MultiFocusListener kind 3);
     *  its header then reads the episode's number, title and length apart. */
    @Test
    public void theEpisodeSpotlightShowsTheFocusedEpisodeNumberTitleAndLengthApart() throws Exception {
        SerieDetailsActivity details = openFromGrid();
        assertEquals(android.view.View.GONE, details.episodeSpotlightPanel.getVisibility());
        rowProgress(details, 1);
        details.episodesRecyclerView.getLayoutManager().findViewByPosition(1).requestFocus();
        assertEquals(android.view.View.VISIBLE, details.episodeSpotlightPanel.getVisibility());
        settle();
        android.view.View screen = details.getWindow().getDecorView();
        screen.measure(android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1920, 1080);
        assertEquals("S01E02 Storm 5 min", text(details, R.id.tvSpotlightEpisodeNumber) + " " + text(details, R.id.tvSpotlightTitle)
                + " " + text(details, R.id.tvSpotlightDuration));
        assertTrue(details.spotlightTitle.getLeft() > details.spotlightEpisodeNumber.getRight());
        assertTrue(details.spotlightDuration.getLeft() > details.spotlightTitle.getRight());
    }

    /** The header's Resume chip (Arrival) and Watched chip (Storm) stand apart from what precedes them, and Watched reads "Watched". */
    @Test
    public void theEpisodeSpotlightsChipsStandApartAndWatchedSaysSo() throws Exception {
        SerieDetailsActivity details = openFromGrid();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(details).sendBroadcast(new Intent("episode_progress_updated")
                .putExtra("episodeId", "3012").putExtra("progress", 299_500L).putExtra("duration", 299_500L).putExtra("isWatched", true));
        settle();
        android.view.View screen = details.getWindow().getDecorView();
        for (int row = 0; row < 2; row++) {
            rowProgress(details, row);
            details.episodesRecyclerView.getLayoutManager().findViewByPosition(row).requestFocus();
            settle();
            screen.measure(android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1920, 1080);
            android.widget.TextView chip = row == 0 ? details.spotlightResumeChip : details.spotlightWatchedChip;
            assertEquals(android.view.View.VISIBLE, chip.getVisibility());
            assertEquals(row == 0 ? "Resume at 1:00" : "Watched", chip.getText().toString());
            assertTrue(chip.getLeft() > (row == 0 ? details.spotlightTitle : details.spotlightDuration).getRight()); // Arrival has no length
        }
    }

    /** More info's Library card of a series with a TMDB id, a guide id and a backdrop but no logo: its name, and the backdrop as its image. */
    @Test
    public void moreInfosLibraryCardShowsTheSeriesNameAndItsBackdrop() throws Exception {
        String tmdb = app.tmdb.TmdbApi.baseUrl;
        app.tmdb.TmdbApi.baseUrl = server.baseUrl() + "/tmdb";
        try {
            String backdrop = server.baseUrl() + "/files/logo.svg";
            AppDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase()
                    .execSQL("UPDATE series SET tmdb_id = ?, tvgId = ?, backdropUrl = ?", new Object[]{"5001", "harbour.tv", backdrop});
            SerieDetailsActivity details = openFromGrid();
            details.findViewById(R.id.btnMoreInfo).performClick();
            ContentMoreInfoActivity info = Robolectric.buildActivity(ContentMoreInfoActivity.class,
                    shadowOf(details).getNextStartedActivity()).setup().get();
            info.loadSection(ContentMoreInfoActivity.SECTION_LIBRARY);
            StandInPlaylistLoader.settle(10_000, () -> info.recyclerView.getChildCount() > 0);
            android.view.View card = info.recyclerView.getChildAt(0);
            assertEquals("Harbour Lights", ((android.widget.TextView) card.findViewById(R.id.tvMoreInfoItemTitle)).getText().toString());
            android.widget.ImageView image = card.findViewById(R.id.ivMoreInfoItemImage);
            assertTrue(String.valueOf(new com.bumptech.glide.request.target.DrawableImageViewTarget(image).getRequest())
                    .contains("[model=" + backdrop + ","));
        } finally {
            app.tmdb.TmdbApi.baseUrl = tmdb;
        }
    }

    static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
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

    private static String startResume(SerieDetailsActivity details) {
        return ((android.widget.Button) details.findViewById(R.id.btnStartResume)).getText().toString();
    }

    /** The progress bar of an episode row, the rows laid out as on screen. */
    private static android.widget.ProgressBar rowProgress(SerieDetailsActivity details, int row) {
        details.episodesRecyclerView.measure(1920, 1080);
        details.episodesRecyclerView.layout(0, 0, 1920, 1080);
        return details.episodesRecyclerView.getLayoutManager().findViewByPosition(row).findViewById(R.id.pbEpisodeProgress);
    }

    /** Plays an episode row's episode for a few seconds, then Back, as a user does: the series screen gets the player's result. */
    private static VideoPlayerActivity playAndGoBack(SerieDetailsActivity details, int row) throws Exception {
        rowProgress(details, row);
        details.episodesRecyclerView.getLayoutManager().findViewByPosition(row).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started.intent).setup().get();
        StandInPlaylistLoader.settle(10000, () -> player.player.getPlaybackState() == androidx.media3.common.Player.STATE_READY);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        player.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(details).receiveResult(started.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        return player;
    }

    /** A saved point carries the date it was watched: the button resumes the episode watched last. */
    @Test
    public void theButtonResumesTheEpisodeWatchedLast() throws Exception {
        SerieDetailsActivity details = openFromGrid();
        assertEquals("Resume S01E01", startResume(details));
        VideoPlayerActivity player = playAndGoBack(details, 1); // S1E2, then its result, then its save
        StandInPlaylistLoader.settle(10000, () -> "Resume S01E02".equals(startResume(details)));
        assertEquals("Resume S01E02", startResume(details));
        player.executor.submit(() -> { }).get(10, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Resume S01E02", startResume(openFromGrid()));
    }

    /** The rows show the progress just saved: the player's save broadcast (StatusReceiver kind 2) and its result on Back. */
    @Test
    public void theRowsShowTheProgressJustSaved() throws Exception {
        SerieDetailsActivity details = openFromGrid();
        assertEquals(android.view.View.GONE, rowProgress(details, 1).getVisibility());
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(details).sendBroadcast(new Intent("episode_progress_updated")
                .putExtra("episodeId", "3012").putExtra("progress", 65_000L).putExtra("duration", 299_500L).putExtra("isWatched", false));
        settle();
        assertEquals(android.view.View.VISIBLE, rowProgress(details, 1).getVisibility());

        // S1E1 (3 % saved) resumed from its row, then Back: the player's result reaches the row before its broadcast.
        VideoPlayerActivity player = playAndGoBack(details, 0);
        assertTrue(rowProgress(details, 0).getProgress() >= 20); // 60 s of 5:00 and more
        player.executor.submit(() -> { }).get();
        settle();
    }
}
