/*
 * Tests PlaylistLoadTask in three ways: its static EXTINF parser, its M3U URL check, and full
 * imports run through the loading screen. The load helper builds M3ULoadingActivity, records every
 * status text in the static STATUSES list, and clears the session so that each import creates a
 * fresh profile. It then starts the load and idles until the task finishes, closing an Xtream
 * summary dialog when one shows. The count helper compares the stored rows with the task's
 * counters. One test serves a modified copy of the data from a temporary folder.
 */
package app.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import app.ui.PlaylistLoadTask;
import app.util.UrlValidationUtils;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.M3ULoadingActivity;

import com.apollogroup.tvplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.iptv.IptvStandInServer;

/** The import from the loading screen into the database, and its M3U rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaylistLoadTaskTest {

    /**
     * JUnit creates and deletes this folder for each test; it holds the edited copy of the server
     * data.
     */
    @org.junit.Rule public org.junit.rules.TemporaryFolder tmp = new org.junit.rules.TemporaryFolder();

    @Test
    public void extInfLineGivesNameGroupLogoAndTvgId() {
        // The tvg-id value " News1.TV " is returned trimmed and lowercased as "news1.tv". The logo
        // uses single quotes and is still read, and the name is the text after the comma.
        ChaineTVEntity channel = PlaylistLoadTask.parseExtInfLine(
                "#EXTINF:-1 tvg-id=\" News1.TV \" tvg-logo='http://logo/n1.png' group-title=\"News\",News One");
        assertEquals("News One", channel.name);
        assertEquals("News", channel.groupName);
        assertEquals("http://logo/n1.png", channel.logoUrl);
        assertEquals("news1.tv", channel.tvgId);
        // An empty name after the comma gives null instead of an entity.
        assertNull(PlaylistLoadTask.parseExtInfLine("#EXTINF:-1 tvg-id=\"x\","));
    }

    @Test
    public void standInPlaylistIsM3uAndPlayerApiIsNot() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            // The URL built from the server's base address and the credentials counts as M3U,
            // while the player API URL does not.
            assertTrue(PlaylistLoadTask.isM3uUrl(UrlValidationUtils.buildM3uUrl(server.baseUrl(), "demo", "secret")));
            assertFalse(PlaylistLoadTask.isM3uUrl(server.baseUrl() + "/player_api.php?username=demo&password=secret"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void m3uImportStoresChannelsAndGroupsForANewProfile() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            // The type "M3U" goes with a null server URL, because a plain file has no account
            // server.
            M3ULoadingActivity activity = load(server.baseUrl() + "/files/sample.m3u", "M3U", null);
            PlaylistLoadTask task = activity.loadTask;
            // The helper cleared the session, so the import has to create the default user itself.
            assertTrue(task.defaultUserCreated);
            assertEquals(task.currentPlaylistId, activity.userSession.getActivePlaylistId());
            String[] playlist = {String.valueOf(task.currentPlaylistId)};
            assertEquals(task.channelCount, count(activity, "SELECT COUNT(*) FROM chaines_tv WHERE playlistId = ?", playlist));
            assertTrue(task.channelCount > 0);
            // Each distinct channel group must appear exactly once as a LIVE row in the groups
            // table.
            assertEquals(count(activity, "SELECT COUNT(DISTINCT groupe) FROM chaines_tv WHERE playlistId = ?", playlist),
                    count(activity, "SELECT COUNT(*) FROM groups WHERE playlistId = ? AND type = 'LIVE'", playlist));
            // The loading screen's status line ends the M3U parse in the app's language.
            assertTrue(STATUSES.toString(), STATUSES.contains("Loading complete. " + task.channelCount + " TV channels"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void xtreamImportStoresFilmsSeriesAndChannelsThenShowsTheSummary() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            // The type "id" together with the server URL selects the Xtream account import.
            M3ULoadingActivity activity = load(UrlValidationUtils.buildM3uUrl(server.baseUrl(), "demo", "secret"), "id", server.baseUrl());
            PlaylistLoadTask task = activity.loadTask;
            String[] playlist = {String.valueOf(task.currentPlaylistId)};
            assertTrue(task.filmCount > 0 && task.serieCount > 0);
            assertEquals(task.serieCount, count(activity, "SELECT COUNT(*) FROM series WHERE playlistId = ?", playlist));
            assertEquals(task.filmCount, count(activity, "SELECT COUNT(*) FROM films WHERE playlistId = ?", playlist));
            assertEquals(task.channelCount, count(activity, "SELECT COUNT(*) FROM chaines_tv WHERE playlistId = ?", playlist));
            // The import stores the account's username under IdPrefs.
            assertEquals("demo", activity.getSharedPreferences("IdPrefs", 0).getString("username", null));
        } finally {
            server.stop();
        }
    }

    @Test
    public void xtreamImportKeepsTheChannelsAroundOneWithoutStreamId() throws Exception {
        java.nio.file.Path from = new File("stubs/iptv-data").toPath();
        java.nio.file.Path data = tmp.newFolder("iptv-data").toPath();
        // Files.walk lists each directory before its contents, so each folder is copied before the
        // files inside it; the root maps onto the temporary folder itself.
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(from)) {
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) {
                java.nio.file.Files.copy(f, data.resolve(from.relativize(f).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        java.nio.file.Path live = data.resolve("live_streams.json");
        String streams = new String(java.nio.file.Files.readAllBytes(live), "UTF-8");
        // Removing this text leaves one live stream entry with no stream_id.
        java.nio.file.Files.write(live, streams.replace("\"stream_id\":102,", "").getBytes("UTF-8"));
        IptvStandInServer server = new IptvStandInServer(data.toFile()).start(0);
        try {
            M3ULoadingActivity activity = load(UrlValidationUtils.buildM3uUrl(server.baseUrl(), "demo", "secret"), "id", server.baseUrl());
            String[] playlist = {String.valueOf(activity.loadTask.currentPlaylistId)};
            // The expected count is read from the unedited text. If it holds N entries, N - 1
            // channels must be stored, so only the entry without stream_id is dropped.
            assertEquals(new org.json.JSONArray(streams).length() - 1, count(activity, "SELECT COUNT(*) FROM chaines_tv WHERE playlistId = ?", playlist));
        } finally {
            server.stop();
        }
    }

    /** Texts the loading screen's status line showed during the last load. */
    private static final List<String> STATUSES = new ArrayList<>();

    /** Starts a load on the loading screen and runs it to its end; an Xtream summary dialog is closed. */
    private static M3ULoadingActivity load(String url, String type, String serverUrl) throws Exception {
        // The status list is static, so it is cleared and the watcher is registered on each new
        // screen before loading starts.
        M3ULoadingActivity activity = Robolectric.buildActivity(M3ULoadingActivity.class).setup().get();
        STATUSES.clear();
        ((TextView) activity.findViewById(R.id.loadingMessage)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) { STATUSES.add(s.toString()); }
        });
        // The database is set asynchronously after setup; the wait is capped at 200 rounds of 25
        // ms, about 5 s.
        for (int i = 0; i < 200 && activity.database == null; i++) {
            Thread.sleep(25);
        }
        activity.userSession.clearSession();
        // The name "Sample" and the credentials "demo"/"secret" are fixed; the caller chooses the
        // URL, type and server URL.
        activity.startLoading(url, "Sample", type, serverUrl, "demo", "secret", -1L);
        PlaylistLoadTask task = activity.loadTask;
        for (int i = 0; i < 400 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog summary = ShadowDialog.getLatestDialog();
            // A showing dialog is dismissed only while the task's contentLatch is still above
            // zero, so it is closed just once during the import.
            if (summary != null && summary.isShowing() && task.contentLatch.getCount() > 0) {
                summary.dismiss();
            }
            Thread.sleep(25);
        }
        // The loop can end on its 400-round bound, so this assertion makes an unfinished load fail
        // here instead of in later queries.
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        return activity;
    }

    private static int count(M3ULoadingActivity activity, String sql, String[] args) {
        try (Cursor c = activity.database.getOpenHelper().getReadableDatabase().query(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
