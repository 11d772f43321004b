package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.fragment.app.FragmentActivity;
import app.tmdb.TmdbApi;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.iptv.IptvStandInServer;

/** My Wave builds its rows from TMDB lists (stand-in) matched with the active playlist. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyWaveFragmentTest {

    private static app.support2.MyWaveUiState state(MyWaveFragment wave) {
        return (app.support2.MyWaveUiState) wave.viewModel.stateLive.getValue();
    }

    private static app.support2.SectionData trending(app.support2.MyWaveUiState shown) {
        for (app.support2.SectionData section : shown.sections) {
            if (section.key.section == app.support2.SectionType.TRENDING && shown.tab == 0) return section;
        }
        return null;
    }

    private static MyWaveFragment shown() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyWaveFragment wave = new MyWaveFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, wave).commitNow();
        return wave;
    }

    private static app.support2.LoadRequest film(String tmdbId, String title) {
        return new app.support2.LoadRequest(tmdbId, title, "", "", 0, null, null, null, null, true, 0, null);
    }

    @Test
    public void heroImageLookupIsQueuedAgainOnceTheViewIsRecreated() {
        String official = TmdbApi.baseUrl;
        try {
            TmdbApi.baseUrl = "http://127.0.0.1:9/tmdb"; // a TMDB proxy: the hero image is looked up
            MyWaveFragment wave = shown();
            androidx.fragment.app.FragmentManager manager = wave.getParentFragmentManager();
            manager.beginTransaction().detach(wave).commitNow(); // the view goes, as on the back stack
            manager.beginTransaction().attach(wave).commitNow();
            // A poster but no backdrop: the backdrop is looked up in the background.
            wave.loadHeroImage(new app.support2.LoadRequest("550", "Fight Club", "", "", 0,
                    "http://127.0.0.1:9/poster.jpg", null, null, null, true, 0, null));
            assertFalse(wave.prefetchExecutor.isShutdown());
        } finally {
            TmdbApi.baseUrl = official;
        }
    }

    @Test
    public void focusStaysPutWhenNeitherTheHeroNorAnySectionCanTakeIt() {
        MyWaveFragment wave = shown();
        wave.heroContainer.setVisibility(android.view.View.GONE);
        wave.sections.clear();
        wave.sections.add(new app.support2.SectionData(app.support2.SectionKey.ofSection(
                app.support2.SectionType.TRENDING), "Trending", new java.util.ArrayList<>()));
        wave.focusHeroButton();
        assertEquals(-1, wave.selectedSection);
    }

    @Test
    public void updateOfAnotherHeroEntryLeavesTheShownHeroAlone() {
        MyWaveFragment wave = shown();
        wave.items.clear();
        wave.items.add(film("1", "Alpha"));
        wave.items.add(film("2", "Beta"));
        wave.bindHero(wave.items.get(0), false);
        wave.pendingUpdate = new app.util.MultiHelper(film("2", "Beta"), film("2", "Beta Remastered"), 0);
        wave.applyPendingUpdate();
        assertEquals("Alpha", wave.heroTitle.getText().toString());
        assertEquals("Beta Remastered", wave.items.get(1).title);
    }

    @Test
    public void trailerWithNoAppToOpenItSaysSo() {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        MyWaveFragment wave = shown();
        wave.openTrailer(android.net.Uri.parse("https://www.youtube.com/watch?v=abc"), null, "Alpha trailer");
        assertEquals(wave.getString(com.apollogroup.tvplayer.R.string.toast_video_player_not_available),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seriesSummaryViewIsBuiltOnItsContext() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        SeriesSummaryScrollView summary = new SeriesSummaryScrollView(context, null);
        summary.setText("Life at the port.");
        assertEquals("Life at the port.", summary.summaryText);
    }

    @Test
    public void filmsTabShowsTmdbTrendingAndTheLastAddedFilmAsHero() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        String official = TmdbApi.baseUrl;
        try {
            TmdbApi.baseUrl = server.baseUrl() + "/tmdb";
            StandInPlaylistLoader.loadXtream(server.baseUrl());
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            MyWaveFragment wave = new MyWaveFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, wave).commitNow();
            StandInPlaylistLoader.settle(10000, () -> state(wave) != null && !state(wave).loading);
            // The series wave opens first; its hero shows the series' plot (the description column), not its rating.
            assertEquals("Life at the port.", wave.heroOverview.getText().toString());
            wave.tabFilms.performClick();
            StandInPlaylistLoader.settle(10000, () -> !state(wave).loading && trending(state(wave)) != null);
            // The films tab shows TMDB's trending films in TMDB's order;
            // the hero starts with the playlist's last added film (the first section of the default order).
            app.support2.MyWaveUiState shown = state(wave);
            app.support2.SectionData trending = trending(shown);
            assertEquals("The Long Road", trending.items.get(0).title);
            assertEquals("Not In The Catalogue", trending.items.get(1).title);
            assertEquals("Quiet Hours", shown.items.get(0).title);
            // The hero's entries: Last added's three films, then Trending's The Long Road (TMDB id 11).
            assertEquals("11", shown.items.get(3).tmdbId);
            wave.sectionsList.requestFocus(); // the focus leaves the hero (as DOWN does): it rotates again
            for (int i = 0; i < 4 && !"11".equals(wave.currentItem.tmdbId); i++) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper())
                        .idleFor(java.time.Duration.ofMillis(wave.settings.heroRotationMs));
            }
            assertEquals("The Long Road", wave.heroTitle.getText().toString());
            // TMDB's details (their overview) reach the hero; the year is that of TMDB's release date, 2023-11-14.
            StandInPlaylistLoader.settle(10000, () -> wave.heroOverview.getText().toString().startsWith("A long walk across"));
            assertEquals("2023", wave.heroReleaseDate.getText().toString());
            // The film that isn't in the catalogue opens the Unavailable dialog, which offers its trailer.
            wave.openContent(trending.items.get(1));
            android.app.Dialog unavailable = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals("Trailer", ((android.widget.TextView) unavailable.findViewById(
                    com.apollogroup.tvplayer.R.id.btnMyWaveUnavailableTrailer)).getText().toString());
        } finally {
            TmdbApi.baseUrl = official;
            server.stop();
        }
    }
}
