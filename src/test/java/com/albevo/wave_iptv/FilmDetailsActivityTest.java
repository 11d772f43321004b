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
import org.robolectric.shadows.ShadowDialog;

import standin.iptv.IptvStandInServer;

/** P07 job 17: the film details screen opened from the films grid shows the film and plays its stream. */
@RunWith(RobolectricTestRunner.class)
public class FilmDetailsActivityTest {
    private IptvStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        loadStandInPlaylist(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The details screen as the films grid opens it. */
    static FilmDetailsActivity openFromGrid() throws Exception {
        FilmsActivity films = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        clickFirstPoster(films);
        FilmDetailsActivity details = Robolectric.buildActivity(FilmDetailsActivity.class,
                shadowOf(films).getNextStartedActivity()).setup().get();
        settle();
        return details;
    }

    @Test
    public void watchButtonPlaysTheFilmStream() throws Exception {
        FilmDetailsActivity details = openFromGrid();
        assertEquals("The Long Road", details.titleView.getText().toString());

        details.findViewById(R.id.btnWatchMovie).performClick();
        settle();

        Intent player = shadowOf(details).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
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
        video.executor.execute(new app.ui.SavePlaybackProgressTask(video, 201, 1_800_000L, 7_200_000L, false, 1_800_000L));
        settle();

        FilmDetailsActivity again = openFromGrid();
        assertEquals("Resume (25%)", again.watchButton.getText().toString());
    }

    @Test
    public void favouriteButtonListsTheFilmUnderFavourites() throws Exception {
        FilmDetailsActivity details = openFromGrid();
        details.findViewById(R.id.btnFavorite).performClick();
        settle();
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
        ShadowDialog.getLatestDialog().findViewById(R.id.filterSeries).performClick();
        settle();
        assertEquals(0, films.filmsAdapter.getItemCount());
    }
}
