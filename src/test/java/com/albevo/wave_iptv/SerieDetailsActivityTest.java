package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.FilmsActivityTest.clickFirstPoster;
import static com.albevo.wave_iptv.FilmsActivityTest.loadStandInPlaylist;
import static com.albevo.wave_iptv.FilmsActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.apollogroup.tvplayer.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.iptv.IptvStandInServer;

/** P07 job 18: the series details screen lists the episodes the stand-in's get_series_info gives. */
@RunWith(RobolectricTestRunner.class)
public class SerieDetailsActivityTest {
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

    @Test
    public void seriesOpenedFromTheGridListsItsEpisodes() throws Exception {
        FilmsActivity films = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        settle();
        films.findViewById(R.id.menuSeriesClickable).performClick();
        settle();
        clickFirstPoster(films);
        SerieDetailsActivity details = Robolectric.buildActivity(SerieDetailsActivity.class,
                shadowOf(films).getNextStartedActivity()).setup().get();
        settle();
        settle();

        System.out.println("EPISODES " + details.episodesBySeason + " adapter=" + details.episodesRecyclerView.getAdapter()
                + " count=" + (details.episodesRecyclerView.getAdapter() == null ? -1 : details.episodesRecyclerView.getAdapter().getItemCount()));
        assertEquals(2, details.episodesRecyclerView.getAdapter().getItemCount());
    }
}
