package app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;
import com.albevo.wave_iptv.FilmsActivity;
import app.onboarding.BooleanFlag;
import app.util.AppUtils;
import com.apollogroup.tvplayer.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.StandInPlaylistLoader;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.stream.Stream;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import standin.iptv.IptvStandInServer;

/** Remote activation: the splash finds the job queued for this MAC, the intro imports it under the job's name and acknowledges it once. */
@RunWith(RobolectricTestRunner.class)
public class RemoteActivationTest {
    private IptvStandInServer server;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void jobQueuedForThisDeviceIsImportedFromTheSplashAndAcknowledged() throws Exception {
        AppIntroActivity intro = introForQueuedJob(null);
        BooleanFlag task = intro.m3uLoadTask;
        // The rename dialog offers the job's playlistName ("Home").
        assertEquals("Home", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etRenamePlaylistName)).getText().toString());
        // A playlist added by hand later in the intro is offered the server picker's name, not the job's.
        com.rtx.w.a.v.e.RTXSpinner.SELECTED_PLAYLIST_NAME = "Demo TV";
        intro.showRenamePlaylistDialog(new com.albevo.wave_iptv.entity.PlaylistEntity(), true, false, false);
        assertEquals("Demo TV", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etRenamePlaylistName)).getText().toString());
        try (Cursor c = intro.appDatabase.getOpenHelper().getReadableDatabase().query(
                "SELECT COUNT(*) FROM films WHERE playlistId = ?", new Object[]{task.playlistId})) {
            c.moveToFirst();
            assertTrue(c.getInt(0) > 0);
        }
        assertEquals(1, server.acks.size());
        JSONObject ack = server.acks.get(0);
        assertEquals("job-1", ack.getString("jobId"));
        assertTrue(ack.getBoolean("success"));
    }

    /** A job carrying an M3U URL: once its name is confirmed the intro goes on to the films screen. */
    @Test
    public void anM3uJobLandsOnTheFilmsScreen() throws Exception {
        Intent next = m3uJobsNextScreen();
        assertEquals(FilmsActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The M3U job's playlist: in the player of its first film, the Related panel's other film plays its own stream (not its poster) and the panel marks it. */
    @Test
    public void anM3uFilmsRelatedFilmPlaysItsStream() throws Exception {
        FilmsActivity films = Robolectric.buildActivity(FilmsActivity.class, m3uJobsNextScreen()).setup().get();
        StandInPlaylistLoader.settle(10000, () -> films.filmsAdapter.getItemCount() == 2);
        films.openItem(films.filmsAdapter.getItem(0));
        StandInPlaylistLoader.settle(5000, () -> shadowOf(films).peekNextStartedActivity() != null);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(films).getNextStartedActivity()).setup().get();
        player.findViewById(R.id.btnRelated).performClick();
        StandInPlaylistLoader.settle(10000, () -> player.episodeAdapter.getItemCount() == 2);
        androidx.recyclerview.widget.RecyclerView related = player.findViewById(R.id.relatedContentList);
        related.measure(1920, 1080);
        related.layout(0, 0, 1920, 1080);
        related.findViewHolderForAdapterPosition(1).itemView.performClick(); // Wild River
        String url = server.baseUrl() + "/movie/demo/secret/203.mp4";
        StandInPlaylistLoader.settle(10000, () -> url.equals(player.videoUrl));
        assertEquals(url, player.videoUrl);
        // The panel marks the film that plays, Wild River, no longer the opening film.
        StandInPlaylistLoader.settle(10000, () -> player.episodeAdapter.selectedPosition == 1);
        assertEquals(1, player.episodeAdapter.selectedPosition);
    }

    /** The README's M3U job, its name confirmed: the screen the intro goes on to. */
    private Intent m3uJobsNextScreen() throws Exception {
        AppIntroActivity intro = introForQueuedJob("{\"jobId\":\"job-2\",\"sourceType\":\"m3u\",\"playlistName\":\"Living room\","
                + "\"playlist\":{\"name\":\"Living room\",\"m3uUrl\":\"{base}/files/sample.m3u\"}}");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmRename).performClick();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(25);
            next = shadowOf(intro).getNextStartedActivity();
        }
        return next;
    }

    /** The intro the splash starts for the job queued for this device's MAC (job: the queue's entry; null: the stand-in's own). */
    private AppIntroActivity introForQueuedJob(String job) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Process-wide singletons of an earlier test would hold that test's database and session.
        for (Object[] f : new Object[][]{{app.auth.SessionManager.class, "instance"},
                {app.auth.ActiveUserResolver.class, "instance"}, {AppDatabase.class, "INSTANCE"}}) {
            java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        app.util.MultiHelper.instance = null; // settings (an earlier test's Xtream credentials) of this test's application
        com.rtx.w.a.v.e.RTXSpinner.SELECTED_PLAYLIST_NAME = "";
        String mac = AppUtils.resolveDeviceMac(ctx);
        if (mac == null) {
            WifiInfo wifi = ShadowWifiInfo.newInstance();
            shadowOf(wifi).setMacAddress("00:1A:2B:3C:4D:5E");
            shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
            mac = "00:1A:2B:3C:4D:5E";
        }
        // The stand-in's data, with the portal's queue (job-1: the demo Xtream account, or the job given) under this device's MAC.
        File data = tmp.newFolder();
        Path stubs = Paths.get("stubs/iptv-data");
        try (Stream<Path> files = Files.walk(stubs)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(stubs.relativize(p).toString());
                if (!Files.exists(to)) {
                    Files.copy(p, to);
                }
            }
        }
        Path queue = data.toPath().resolve("mac_queue.json");
        String queued = job == null ? new String(Files.readAllBytes(queue), StandardCharsets.UTF_8).replace("00:1A:2B:3C:4D:5E", mac)
                : "{\"" + mac + "\":[" + job + "]}";
        Files.write(queue, queued.getBytes(StandardCharsets.UTF_8));
        server = new IptvStandInServer(data).start(0);
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("remote_activation_base_url", server.baseUrl()).commit();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 500 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppIntroActivity.class.getName(), next.getComponent().getClassName());
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, next).setup().get();
        // Imported and acknowledged: the rename dialog shows.
        for (int i = 0; i < 600 && (ShadowDialog.getLatestDialog() == null
                || ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmRename) == null || server.acks.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the clock runs on as the import goes
            Thread.sleep(25);
        }
        return intro;
    }
}
