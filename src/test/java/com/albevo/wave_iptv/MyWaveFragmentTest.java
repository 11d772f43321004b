package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import app.tmdb.TmdbApi;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.iptv.IptvStandInServer;

/** Job 28: My Wave builds its rows from TMDB lists (stand-in) matched with the active playlist. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyWaveFragmentTest {

    private static app.support2.MyWaveUiState state(MyWaveFragment wave) {
        return (app.support2.MyWaveUiState) wave.viewModel.stateLive.getValue();
    }

    @Test
    public void filmsTabShowsTmdbTrendingWithTheCatalogueFilmAsHero() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        String official = TmdbApi.baseUrl;
        try {
            TmdbApi.baseUrl = server.baseUrl() + "/tmdb";
            StandInPlaylistLoader.loadXtream(server.baseUrl());
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            MyWaveFragment wave = new MyWaveFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, wave).commitNow();
            StandInPlaylistLoader.settle(10000, () -> state(wave) != null && !state(wave).loading);
            wave.tabFilms.performClick();
            StandInPlaylistLoader.settle(10000, () -> !state(wave).loading && !state(wave).sections.isEmpty()
                    && "The Long Road".equals(state(wave).sections.get(0).items.get(0).title));
            // The films tab shows TMDB's trending films, the one the playlist holds first and as the hero.
            app.support2.MyWaveUiState shown = state(wave);
            assertEquals(false, shown.loading);
            assertEquals("The Long Road", shown.sections.get(0).items.get(0).title);
            assertEquals("The Long Road", shown.items.get(0).title);
        } finally {
            TmdbApi.baseUrl = official;
            server.stop();
        }
    }
}
