package app.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import app.onboarding.BooleanFlag;
import com.albevo.wave_iptv.FilmsActivity;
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

/** The ID card of the intro's connection slide logs in to an Xtream account, imports it and its guide, and opens the films. */
@RunWith(RobolectricTestRunner.class)
public class AppIntroXtreamImportTest {

    @Test
    public void xtreamLoginFromConnectionSlideImportsTheAccountAndOpensFilms() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        // The IdPrefs holder an earlier test's import created keeps that test's preferences.
        app.util.MultiHelper.instance = null;
        try {
            Intent start = new Intent().putExtra("networkConnected", true).putExtra("skip_welcome_slide", true);
            AppIntroActivity activity = Robolectric.buildActivity(AppIntroActivity.class, start).setup().get();
            activity.findViewById(R.id.id_method_card).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.xtream_input_view).getVisibility());
            ((EditText) activity.findViewById(R.id.server_input)).setText(server.baseUrl());
            ((EditText) activity.findViewById(R.id.username_input)).setText("demo");
            ((EditText) activity.findViewById(R.id.password_input)).setText("secret");
            activity.findViewById(R.id.xtream_load_button).performClick();
            BooleanFlag task = activity.m3uLoadTask;
            for (int i = 0; i < 400 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(task.filmCount > 0 && task.seriesCount > 0 && task.channelCount > 0);
            try (Cursor c = activity.appDatabase.getOpenHelper().getReadableDatabase().query(
                    "SELECT COUNT(*) FROM films WHERE playlistId = ?", new Object[]{task.playlistId})) {
                c.moveToFirst();
                assertEquals(task.filmCount, c.getInt(0));
            }
            // Each film keeps the TMDB id of its stream entry: the actor page and My Wave match on it.
            try (Cursor c = activity.appDatabase.getOpenHelper().getReadableDatabase().query(
                    "SELECT tmdb_id FROM films WHERE id = ? AND playlistId = ?", new Object[]{201, task.playlistId})) {
                c.moveToFirst();
                assertEquals("11", c.getString(0));
            }
            // The import's loading overlay is gone: the rename dialog stands alone.
            assertEquals(View.GONE, activity.findViewById(R.id.loadingModal).getVisibility());
            // The rename dialog: keep the name; the content summary follows, then the films screen.
            Dialog rename = ShadowDialog.getLatestDialog();
            rename.findViewById(R.id.btnConfirmRename).performClick();
            Intent next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                Thread.sleep(25);
                next = shadowOf(activity).getNextStartedActivity();
            }
            assertEquals(FilmsActivity.class.getName(), next.getComponent().getClassName());
            // My Wave names the playlist as the rename dialog stored it, not as the import first did ("ID <server>").
            String stored;
            try (Cursor c = activity.appDatabase.getOpenHelper().getReadableDatabase().query(
                    "SELECT name FROM playlists WHERE playlistId = ?", new Object[]{task.playlistId})) {
                c.moveToFirst();
                stored = c.getString(0);
            }
            androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
            com.albevo.wave_iptv.MyWaveFragment wave = new com.albevo.wave_iptv.MyWaveFragment();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, wave).commitNow();
            for (int i = 0; i < 400 && !stored.equals(wave.playlistName.getText().toString()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertEquals(stored, wave.playlistName.getText().toString());
            // The account's guide (xmltv.php) is imported in the background as the intro closes.
            int programmes = 0;
            for (int i = 0; i < 200 && programmes == 0; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
                try (Cursor c = activity.appDatabase.getOpenHelper().getReadableDatabase().query(
                        "SELECT COUNT(*) FROM epg WHERE playlistId = ?", new Object[]{task.playlistId})) {
                    c.moveToFirst();
                    programmes = c.getInt(0);
                }
            }
            assertEquals(11, programmes);
            assertEquals("demo", activity.getSharedPreferences("IdPrefs", 0).getString("username", null));
        } finally {
            server.stop();
        }
    }
}
