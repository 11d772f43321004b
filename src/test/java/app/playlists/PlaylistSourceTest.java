/*
 * Checks how playlist sources are validated and parsed: Xtream credentials and URLs through
 * XtreamUrlParser, plain and share URLs through UrlValidationUtils, and catalogue calls through
 * ApiClient. The Xtream calls go against a local IptvStandInServer that serves files from
 * stubs/iptv-data. setUp gives both utility classes the application context, because their error
 * text is compared with the app's string resources. It also starts a fresh server for each test,
 * and tearDown stops it.
 */
package app.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Context;

import app.sheet.SheetController;
import app.tmdb.ApiClient;
import app.util.UrlValidationUtils;
import app.util.XtreamUrlParser;

import com.apollogroup.tvplayer.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.iptv.IptvStandInServer;
import xtream.XtreamCredentials;

/** Adding an Xtream account or an M3U URL, against the IPTV stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaylistSourceTest {
    private IptvStandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        UrlValidationUtils.appContext = context;
        XtreamUrlParser.appContext = context;
        server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void xtreamAccountLogsInAndListsCatalogue() throws Exception {
        // The trailing slash on the base URL is dropped from the validated serverUrl, as the next
        // assertion shows.
        XtreamCredentials creds = XtreamUrlParser.validateCredentials(server.baseUrl() + "/", "demo", "secret");
        assertTrue(creds.valid);
        assertEquals(server.baseUrl(), creds.serverUrl);
        ApiClient api = new ApiClient((String) creds.serverUrl, "demo", "secret");
        // Each ApiClient call returns a result whose get blocks until the response arrives.
        JSONObject auth = api.getAuthInfo().get();
        assertEquals("Active", auth.getJSONObject("user_info").getString("status"));
        JSONArray films = api.getVodStreams().get();
        assertEquals("The Long Road", films.getJSONObject(0).getString("name"));
        // Series 301 is expected to have two episodes under season key "1".
        JSONObject serie = api.getSeriesInfo(301).get();
        assertEquals(2, serie.getJSONObject("episodes").getJSONArray("1").length());
        // The EPG arrives as a stream, closed by try-with-resources, and is read whole as UTF-8
        // text.
        try (java.io.InputStream epg = api.requestEpg().get()) {
            assertTrue(new String(epg.readAllBytes(), "UTF-8").contains("channel=\"news1.tv\""));
        }
        // release is called once the client's calls are done.
        api.release();
    }

    @Test
    public void xtreamShapedUrlIsParsedAndWrongPasswordIsNotAuthorised() throws Exception {
        // buildM3uUrl joins the base, user and password into an Xtream-shaped playlist URL.
        String url = UrlValidationUtils.buildM3uUrl(server.baseUrl(), "demo", "wrong");
        SheetController check = UrlValidationUtils.validateUrl(url);
        // Type 1 marks an Xtream-shaped URL; a plain M3U URL gets type 2 in the test below.
        assertEquals(1, check.type);
        XtreamCredentials creds = XtreamUrlParser.parseXtreamUrl(url);
        assertEquals("wrong", creds.password);
        ApiClient api = new ApiClient((String) creds.serverUrl, (String) creds.username, (String) creds.password);
        JSONObject info = api.login().get().getJSONObject("user_info");
        // A refused login still returns user_info, but without status or username.
        assertFalse(info.has("status") || info.has("username"));
        api.release();
    }

    @Test
    public void emptyOrMalformedUrlIsRefusedWithTheAppsMessage() {
        // A blank string, plain text and a port above 65535 each get their own message.
        assertEquals(context.getString(R.string.error_url_empty), UrlValidationUtils.validateUrl("  ").error);
        assertEquals(context.getString(R.string.error_url_invalid_plain_text), UrlValidationUtils.validateUrl("my playlist").error);
        assertEquals(context.getString(R.string.error_invalid_port), UrlValidationUtils.validateUrl("http://host.tv:70000/list.m3u").error);
        SheetController ok = UrlValidationUtils.validateUrl("list.example.com/a.m3u");
        assertEquals("http://list.example.com/a.m3u", ok.value);
        assertEquals(2, ok.type);
    }

    @Test
    public void shareLinksAreRewrittenToDirectDownloads() {
        // A repository blob link is rewritten to its raw-file host, and a dl=0 share link becomes
        // a direct download with dl=1.
        assertEquals("https://raw.githubusercontent.com/o/r/main/tv.m3u",
                UrlValidationUtils.normalizeUrl("https://github.com/o/r/blob/main/tv.m3u"));
        assertEquals("https://dl.dropboxusercontent.com/s/x/tv.m3u?dl=1",
                UrlValidationUtils.normalizeUrl("https://www.dropbox.com/s/x/tv.m3u?dl=0"));
    }

    @Test
    public void xtreamUrlCredentialsAreDecodedAndMaskedInLogs() {
        // The credentials are URL-encoded: %40 decodes to @ and + decodes to a space.
        String url = "http://tv.example.com:8080/get.php?username=a%40b&password=p+q&type=m3u_plus";
        XtreamCredentials creds = XtreamUrlParser.parseXtreamUrl(url);
        assertEquals("http://tv.example.com:8080", creds.serverUrl);
        assertEquals("a@b", creds.username);
        assertEquals("p q", creds.password);
        assertEquals("m3u_plus", creds.extraParams.get("type"));
        // maskUrl replaces only the username and password values and keeps the other parameters as
        // they are.
        assertEquals("http://tv.example.com:8080/get.php?username=***&password=***&type=m3u_plus",
                UrlValidationUtils.maskUrl(url));
    }

    @Test
    public void xtreamUrlKeepsAnEncodedPlusInThePassword() {
        // %2B decodes to a literal +, unlike a bare +, which becomes a space.
        assertEquals("p+q", XtreamUrlParser.parseXtreamUrl("http://tv.example.com/get.php?username=u&password=p%2Bq").password);
    }

    @Test
    public void credentialsFormRefusesBlankUser() {
        // A username made only of a space counts as blank.
        XtreamCredentials creds = XtreamUrlParser.validateCredentials("http://host.tv", " ", "p");
        assertFalse(creds.valid);
        assertEquals(context.getString(R.string.error_username_empty), creds.error);
    }
}
