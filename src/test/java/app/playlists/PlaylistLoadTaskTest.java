package app.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.ui.PlaylistLoadTask;
import app.util.UrlValidationUtils;

import com.albevo.wave_iptv.ChaineTVEntity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.iptv.IptvStandInServer;

/** P03 jobs 1-2: the M3U rules of the import (EXTINF attributes, M3U detection of a URL). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaylistLoadTaskTest {

    @Test
    public void extInfLineGivesNameGroupLogoAndTvgId() {
        ChaineTVEntity channel = PlaylistLoadTask.parseExtInfLine(
                "#EXTINF:-1 tvg-id=\" News1.TV \" tvg-logo='http://logo/n1.png' group-title=\"News\",News One");
        assertEquals("News One", channel.name);
        assertEquals("News", channel.groupName);
        assertEquals("http://logo/n1.png", channel.logoUrl);
        assertEquals("news1.tv", channel.tvgId);
        assertNull(PlaylistLoadTask.parseExtInfLine("#EXTINF:-1 tvg-id=\"x\","));
    }

    @Test
    public void standInPlaylistIsM3uAndPlayerApiIsNot() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            assertTrue(PlaylistLoadTask.isM3uUrl(UrlValidationUtils.buildM3uUrl(server.baseUrl(), "demo", "secret")));
            assertFalse(PlaylistLoadTask.isM3uUrl(server.baseUrl() + "/player_api.php?username=demo&password=secret"));
        } finally {
            server.stop();
        }
    }
}
