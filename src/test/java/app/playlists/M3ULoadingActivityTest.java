/*
 * Each test starts the IPTV server and builds the M3U loading screen, and teardown stops the
 * server. validateM3uUrl either returns the URL it accepts or throws M3uParseException with a
 * reason code, and both its static and instance forms are called. The tests cover a valid M3U URL,
 * a JSON API URL, an https address that falls back to http, and a refused account.
 */
package app.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import app.ui.M3uParseException;
import app.util.UrlValidationUtils;

import com.albevo.wave_iptv.M3ULoadingActivity;
import com.apollogroup.tvplayer.R;
import com.google.android.material.tabs.TabLayout;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.iptv.IptvStandInServer;

/** The legacy path: the M3U loading screen checks a playlist URL served by the IPTV stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class M3ULoadingActivityTest {
    private IptvStandInServer server;
    private M3ULoadingActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        activity = Robolectric.buildActivity(M3ULoadingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void m3uUrlIsAcceptedAndJsonIsNot() throws Exception {
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
        String url = UrlValidationUtils.buildM3uUrl(server.baseUrl(), "demo", "secret");
        // The built M3U address for the right credentials comes back unchanged.
        assertEquals(url, M3ULoadingActivity.validateM3uUrl(activity, url));
        try {
            // The player API answers with JSON, so it is rejected with reason "not_m3u".
            activity.validateM3uUrl(server.baseUrl() + "/player_api.php?username=demo&password=secret");
            fail();
        } catch (M3uParseException e) {
            assertEquals("not_m3u", e.reason);
        }
    }

    @Test
    public void httpsFallsBackToHttpAndRefusedAccountIsAnError() throws Exception {
        String https = server.baseUrl().replace("http://", "https://") + "/files/sample.m3u";
        // The server answers only the http form, so the returned address is the http one.
        assertEquals(server.baseUrl() + "/files/sample.m3u", activity.validateM3uUrl(https));
        try {
            activity.validateM3uUrl(UrlValidationUtils.buildM3uUrl(server.baseUrl(), "demo", "wrong"));
            fail();
        } catch (M3uParseException e) {
            // A wrong password surfaces as reason "io", not as "not_m3u".
            assertEquals("io", e.reason);
        }
    }
}
