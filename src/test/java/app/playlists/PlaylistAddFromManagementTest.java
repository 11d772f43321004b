/*
 * Covers the management screen's add button. The first test checks that the button opens the intro
 * with the active user's id and the additional-playlist flag. The second follows that same intent
 * through an Xtream login and the rename confirmation. It then polls the database until the new
 * playlist's guide programmes appear, while the intro is finishing.
 */
package app.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import app.onboarding.BooleanFlag;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.StandInPlaylistLoader;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.apollogroup.tvplayer.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.iptv.IptvStandInServer;

/** Adding another playlist: the management screen's add button opens the intro for an additional playlist of the active profile. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistAddFromManagementTest {

    @Test
    public void addButtonOpensTheIntroForAnAdditionalPlaylist() throws Exception {
        // Element 0 of the returned ids is the owning user, which the intro must receive as
        // user_id.
        long user = PlaylistManagementTest.twoPlaylists(AppDatabase.getInstance(RuntimeEnvironment.getApplication()))[0];
        PlaylistManagementActivity activity = Robolectric.buildActivity(PlaylistManagementActivity.class).setup().get();
        PlaylistManagementTest.settle();
        activity.findViewById(R.id.btnAddPlaylistTop).performClick();
        // The click only records the started intent; the intro itself is not built here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppIntroActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the comparison.
        assertEquals(user, next.getLongExtra("user_id", -1));
        assertTrue(next.getBooleanExtra("is_additional_playlist", false));
    }

    @Test
    public void playlistAddedByThePlusButtonGetsItsOwnGuide() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        // The static holder would otherwise keep an earlier test's preferences.
        app.util.MultiHelper.instance = null;
        try {
            StandInPlaylistLoader.reset();
            AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
            PlaylistManagementTest.twoPlaylists(db);
            PlaylistManagementActivity management = Robolectric.buildActivity(PlaylistManagementActivity.class).setup().get();
            PlaylistManagementTest.settle();
            management.findViewById(R.id.btnAddPlaylistTop).performClick();
            // The management screen's intent does not carry networkConnected, so the test adds it
            // before building the intro.
            Intent start = shadowOf(management).getNextStartedActivity().putExtra("networkConnected", true);
            AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, start).setup().get();
            intro.findViewById(R.id.id_method_card).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            ((EditText) intro.findViewById(R.id.server_input)).setText(server.baseUrl());
            ((EditText) intro.findViewById(R.id.username_input)).setText("demo");
            ((EditText) intro.findViewById(R.id.password_input)).setText("secret");
            intro.findViewById(R.id.xtream_load_button).performClick();
            BooleanFlag task = intro.m3uLoadTask;
            // The wait is bounded by 10000; the rename dialog exists only once the task has
            // finished.
            StandInPlaylistLoader.settle(10000, () -> task.getStatus() == AsyncTask.Status.FINISHED);
            ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmRename).performClick();
            // The intro returns to the list while the new playlist's guide (xmltv.php) is imported.
            String programmes = "0";
            // Polls for up to 10 s of real time, advancing the looper 300 ms per round. The query
            // helper returns text, so the loop compares against "0".
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && "0".equals(programmes); ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                Thread.sleep(25);
                programmes = PlaylistManagementTest.query(db, "SELECT COUNT(*) FROM epg WHERE playlistId = ?", task.playlistId);
            }
            assertTrue(intro.isFinishing());
            // Eleven programmes are expected for the new playlist's id alone, not shared with the
            // seeded playlists.
            assertEquals("11", programmes);
        } finally {
            server.stop();
        }
    }
}
