/*
 * Drives the intro's URL import end to end against a local IPTV server that serves the files in
 * stubs/iptv-data. The activity is opened with the network reported connected and the welcome
 * slide skipped, then the URL card is clicked and the sample M3U address is entered and loaded.
 * The load runs as an AsyncTask on another thread, so the test alternates main-looper idling with
 * short real sleeps until it finishes. It then reads the playlist id from the task and checks the
 * stored rows and the rename dialog. The server is stopped in finally whatever the outcome.
 */
package app.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.apollogroup.tvplayer.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.iptv.IptvStandInServer;

/** The URL card of the intro's connection slide checks an M3U URL and imports its channels and films. */
@RunWith(RobolectricTestRunner.class)
public class AppIntroM3uUrlImportTest {

    @Test
    public void m3uUrlFromConnectionSlideIsImportedThenOfferedForRenaming() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            Intent start = new Intent().putExtra("networkConnected", true).putExtra("skip_welcome_slide", true);
            AppIntroActivity activity = Robolectric.buildActivity(AppIntroActivity.class, start).setup().get();
            activity.findViewById(R.id.url_method_card).performClick();
            // Running 500 ms of posted main-looper work lets the card's click finish switching to
            // the URL input before it is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.url_input_view).getVisibility());
            ((EditText) activity.findViewById(R.id.url_input)).setText(server.baseUrl() + "/files/sample.m3u");
            activity.findViewById(R.id.url_load_button).performClick();
            // The task field is still null until the click's work creates it, so null keeps the
            // loop going; the bound of 400 rounds of 25 ms caps the real wait near 10 s.
            for (int i = 0; i < 400 && (activity.m3uLoadTask == null || activity.m3uLoadTask.getStatus() != AsyncTask.Status.FINISHED); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            // A final idle runs what the finished task posted, such as the rename dialog checked
            // below.
            shadowOf(Looper.getMainLooper()).idle();
            long playlistId = activity.m3uLoadTask.playlistId;
            assertEquals(1, count(activity, "SELECT COUNT(*) FROM chaines_tv WHERE playlistId = ?", playlistId));
            assertEquals(2, count(activity, "SELECT COUNT(*) FROM films WHERE playlistId = ?", playlistId));
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmRename));
        } finally {
            server.stop();
        }
    }

    /**
     * Binds the playlist id as the only query argument and returns column 0 of the first row; it
     * relies on COUNT(*) always yielding one row, and try-with-resources closes the cursor.
     */
    private static int count(AppIntroActivity activity, String sql, long playlistId) {
        try (Cursor c = activity.appDatabase.getOpenHelper().getReadableDatabase().query(sql, new Object[]{playlistId})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
