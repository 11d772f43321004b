/*
 * Robolectric tests drive the film details screen as the films grid opens it. Before each test an
 * IptvStandInServer is started on the stubs/iptv-data folder and its Xtream account is imported.
 * openFromGrid then builds FilmsActivity, clicks its first poster and builds FilmDetailsActivity
 * from the intent that click started, copied through a Parcel. From there the tests press Watch,
 * More info or Favorite and check the started intents, the saved resume point, the ratings and the
 * favourites list. The static TMDB and ratings base URLs point at the server only inside try
 * blocks and are put back in finally.
 */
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
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.iptv.IptvStandInServer;

/** The film details screen opened from the films grid shows the film and plays its stream. */
@RunWith(RobolectricTestRunner.class)
public class FilmDetailsActivityTest {
    /**
     * A new server for every test, stopped in tearDown, so each test reads the same playlist data.
     */
    private IptvStandInServer server;
    @Rule
    public final StandInDecoders decoders = new StandInDecoders();

    @Before
    public void setUp() throws Exception {
        // The import on the next line reads from server.baseUrl(), so the server has to be running
        // before it.
        server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        loadStandInPlaylist(server);
    }

    @After
    public void tearDown() {
        // Runs after a failed test too, so a failure does not leave the server running into the
        // next test.
        server.stop();
    }

    /** The details screen as the films grid opens it. */
    static FilmDetailsActivity openFromGrid() throws Exception {
        // setup() runs create, start and resume; settle then gives the grid's load time to fill
        // the posters before the click.
        FilmsActivity films = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        clickFirstPoster(films);
        // The intent is copied through a Parcel, so the details screen gets only what survives
        // parcelling, as it would on a device.
        FilmDetailsActivity details = Robolectric.buildActivity(FilmDetailsActivity.class,
                delivered(shadowOf(films).getNextStartedActivity())).setup().get();
        settle();
        return details;
    }

    @Test
    public void watchButtonPlaysTheFilmStream() throws Exception {
        FilmDetailsActivity details = openFromGrid();
        // The first poster of the default grid is film 201, titled The Long Road in the server's
        // data.
        assertEquals("The Long Road", details.titleView.getText().toString());

        details.findViewById(R.id.btnWatchMovie).performClick();
        settle();

        // The player intent is read only after settle, once the looper has run whatever the click
        // posted.
        Intent player = shadowOf(details).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // Built from the server's own base URL, so the check holds for whatever address the server
        // reports.
        assertEquals(server.baseUrl() + "/movie/demo/secret/201.mp4", player.getStringExtra("videoUrl"));
    }

    @Test
    public void filmStoppedHalfWayIsOfferedToResumeWithItsProgress() throws Exception {
        FilmDetailsActivity details = openFromGrid();
        details.findViewById(R.id.btnWatchMovie).performClick();
        settle();
        // The player is left after 30 of the film's 120 minutes: it saves the film's progress.
        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        // The save runs on the player's own executor, as leaving the player would do; settle gives
        // it time to finish before the grid is opened again.
        video.executor.execute(new app.ui.SavePlaybackProgressTask(video, 201, 1_800_000L, 7_200_000L, false, 1_800_000L));
        settle();

        // A second grid and details screen are built, so the button text comes from a fresh read
        // of the saved progress.
        FilmDetailsActivity again = openFromGrid();
        // 1_800_000 ms of 7_200_000 ms is 0.25, shown on the button as 25%.
        assertEquals("Resume (25%)", again.watchButton.getText().toString());
    }

    /** Through the real player: the film plays, Back saves where it is, History lists it, the details resume it there. */
    @Test
    @Config(shadows = StandInDecoders.Display.class)
    public void filmPlayedAndLeftWithBackResumesWhereItWasLeft() throws Exception {
        FilmDetailsActivity details = openFromGrid();
        details.findViewById(R.id.btnWatchMovie).performClick();
        settle();
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(details).getNextStartedActivity()).setup();
        // Each settle advances the looper clock by 50 × 100 ms = 5 s, so 13 calls give 65 s.
        for (int i = 0; i < 13; i++) {
            settle(); // 65 s of the film: a history entry needs a minute watched
        }
        long played = player.get().player.getCurrentPosition();
        // The message carries the position reached, so a failure shows how far playback got.
        assertTrue("played " + played, played > 60_000L);
        // A down event and then an up event, as a remote's press sends them; the player must be
        // finishing after the pair.
        player.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        player.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(player.get().isFinishing());
        // Paused before the wait, so whatever the pause hands the executor is queued ahead of the
        // empty task submitted next.
        player.pause();
        // get(10, SECONDS) throws TimeoutException, which fails the test, if the empty task has
        // not run within 10 s.
        player.get().executor.submit(() -> { }).get(10, java.util.concurrent.TimeUnit.SECONDS); // the save
        player.stop().destroy();
        settle();

        FilmsActivity films = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        // History is opened on a new grid, to check that the save made on exit wrote exactly one
        // entry.
        films.findViewById(R.id.menuHistoryClickable).performClick();
        settle();
        assertEquals(1, films.recyclerView.getAdapter().getItemCount());
        FilmDetailsActivity again = openFromGrid();
        assertTrue(again.watchButton.getText().toString(), again.watchButton.getText().toString().startsWith("Resume"));
        again.findViewById(R.id.btnWatchMovie).performClick();
        settle();
        Intent resume = shadowOf(again).getNextStartedActivity();
        // 0 is the default when the extra is missing, which would fail the comparison with played.
        long saved = resume.getLongExtra("start_position", 0L);
        assertTrue(resume.getBooleanExtra("should_resume", false));
        // The resume point must not be earlier than the position read before Back.
        assertTrue("saved " + saved + " played " + played, saved >= played);
        VideoPlayerActivity resumed = Robolectric.buildActivity(VideoPlayerActivity.class, resume).setup().get();
        settle();
        // A settle moves playback by about 5 s, so a player that started from 0 would stay near 5
        // 000 ms, far below a saved point over 60 000 ms.
        assertTrue(resumed.player.getCurrentPosition() > saved);
    }

    /** Back from the player, its executor still busy with an earlier task: Back returns at once, the details show where the film stopped. */
    @Test
    @Config(shadows = StandInDecoders.Display.class)
    public void backFromThePlayerShowsTheResumePointOnTheDetails() throws Exception {
        FilmDetailsActivity details = openFromGrid();
        details.findViewById(R.id.btnWatchMovie).performClick();
        settle();
        Intent intent = shadowOf(details).getNextStartedActivity();
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        settle();
        settle();
        java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1); // a slow probe, say
        // Blocks the player's executor until the latch is counted down or for at most 10 s, so any
        // work Back gives that executor queues behind it.
        player.get().executor.execute(() -> { try { busy.await(10, java.util.concurrent.TimeUnit.SECONDS); } catch (InterruptedException ignored) { } });
        long start = System.nanoTime();
        player.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        player.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        player.pause();
        // 5_000_000_000 ns is 5 s, half the latch's 10 s wait, so a Back that waited for the queue
        // fails here.
        assertTrue("Back waited behind the player's queue", System.nanoTime() - start < 5_000_000_000L);
        // Releasing the latch lets the queued work run before the wait on the empty task.
        busy.countDown();
        player.get().executor.submit(() -> { }).get(10, java.util.concurrent.TimeUnit.SECONDS); // its queue done before the next test
        // Hands the details screen a canceled result from the player; the refreshed button must
        // then show a percentage.
        shadowOf(details).receiveResult(intent, android.app.Activity.RESULT_CANCELED, null);
        settle();
        assertTrue(details.watchButton.getText().toString(), details.watchButton.getText().toString().startsWith("Resume ("));
        player.stop().destroy();
    }

    /** More info on the TV screen: the cast cards show each actor's name and character whole, inside the list. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void moreInfoShowsTheCastsNamesAndCharacters() throws Exception {
        String tmdb = app.tmdb.TmdbApi.baseUrl;
        // TmdbApi.baseUrl is static, so its old value is kept here and put back in finally for
        // later tests.
        app.tmdb.TmdbApi.baseUrl = server.baseUrl() + "/tmdb";
        try {
            AppDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase()
                    .execSQL("UPDATE films SET tmdb_id = ? WHERE id = ?", new Object[]{"11", 201}); // as the intro's import keeps it
            FilmDetailsActivity details = openFromGrid();
            details.findViewById(R.id.btnMoreInfo).performClick();
            ContentMoreInfoActivity info = Robolectric.buildActivity(ContentMoreInfoActivity.class,
                    shadowOf(details).getNextStartedActivity()).setup().get();
            // Waits for the cast list to bind its first card; the settle after it lets layout
            // finish before any heights are read.
            StandInPlaylistLoader.settle(10_000, () -> info.recyclerView.getChildCount() > 0);
            settle();
            android.view.View card = info.recyclerView.getChildAt(0);
            android.widget.TextView character = card.findViewById(R.id.tvMoreInfoItemSubtitle);
            assertEquals("Walker", character.getText().toString());
            // The character line must have a height and the card must end inside the list, so the
            // text is neither collapsed nor cut off.
            assertTrue(character.getHeight() > 0 && card.getBottom() <= info.recyclerView.getHeight());
        } finally {
            app.tmdb.TmdbApi.baseUrl = tmdb;
        }
    }

    /** The film's stored TMDB id: TMDB's rating, then the ratings proxy's IMDb, Rotten Tomatoes and Metacritic scores. */
    @Test
    public void detailsShowTheTmdbRatingAndTheRatingsProxysScores() throws Exception {
        String tmdb = app.tmdb.TmdbApi.baseUrl;
        String proxy = app.tmdb.RatingsApi.proxyBaseUrl;
        app.tmdb.TmdbApi.baseUrl = server.baseUrl() + "/tmdb";
        // The ratings proxy is given the server's root URL, while TMDB is given its /tmdb path.
        app.tmdb.RatingsApi.proxyBaseUrl = server.baseUrl();
        try {
            AppDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase()
                    .execSQL("UPDATE films SET tmdb_id = ? WHERE id = ?", new Object[]{"11", 201}); // as the intro's import keeps it
            FilmDetailsActivity details = openFromGrid();
            // Both values are awaited because they come from two separate base URLs, and the two
            // answers can arrive in either order.
            StandInPlaylistLoader.settle(10_000, () -> details.metacriticRatingValue.getText().length() > 0
                    && details.filmNoteValue.getText().length() > 0);
            assertEquals("7.1", details.filmNoteValue.getText().toString());
            assertEquals("7.3", details.imdbRatingValue.getText().toString());
            assertEquals("81%", details.rottenRatingValue.getText().toString());
            assertEquals("68%", details.metacriticRatingValue.getText().toString());
            assertEquals(android.view.View.VISIBLE, details.ratingsRow.getVisibility());
        } finally {
            app.tmdb.TmdbApi.baseUrl = tmdb;
            app.tmdb.RatingsApi.proxyBaseUrl = proxy;
        }
    }

    @Test
    public void favouriteStoredFromThePostersOptionsShowsOnTheDetailsButton() throws Exception {
        FilmsActivity films = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        // The favourite is stored from the grid's popup, so the details screen must read it back
        // rather than set it itself.
        FilmsActivityTest.optionsOfFirstPoster(films).findViewById(R.id.llFavoriteOption).performClick();
        settle();

        FilmDetailsActivity details = openFromGrid();
        // isFavorite is polled rather than asserted at once, because the details screen sets it
        // only after its own read.
        StandInPlaylistLoader.settle(10_000, () -> details.isFavorite);
        assertEquals(details.getString(R.string.btn_retirer_des_favoris), details.favoriteButton.getText().toString());
    }

    @Test
    public void favouriteButtonListsTheFilmUnderFavourites() throws Exception {
        FilmDetailsActivity details = openFromGrid();
        details.findViewById(R.id.btnFavorite).performClick();
        settle();
        // The flag is set by the click; the grid built below checks the stored favourite.
        assertTrue(details.isFavorite);

        FilmsActivity films = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        films.findViewById(R.id.menuFavorisClickable).performClick();
        settle();
        assertEquals(java.util.List.of("The Long Road"), FilmsActivityTest.gridTitles(films));
        // The favourites load is no error: no error toast.
        assertTrue(!org.robolectric.shadows.ShadowToast.showedToast(films.getString(R.string.toast_error_loading_favorites)));
        // The favourites filter: series only
        films.findViewById(R.id.btnFilter).performClick();
        // The series-only filter leaves nothing, because the only favourite is a film.
        ShadowDialog.getLatestDialog().findViewById(R.id.filterSeries).performClick();
        settle();
        assertEquals(0, films.filmsAdapter.getItemCount());
    }
}
