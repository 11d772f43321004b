/*
 * Seeds two playlists with PlaylistManagementTest.twoPlaylists and opens the edit screen for the
 * second id. It checks the loaded name and M3U URL, types a new name and EPG URL, and saves. It
 * then expects the stored row to carry both values and the screen to finish with RESULT_OK.
 */
package app.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EditPlaylistActivity;
import com.apollogroup.tvplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The edit screen shows a playlist (name, M3U URL) and stores a new name and EPG URL. */
@RunWith(RobolectricTestRunner.class)
public class EditPlaylistTest {

    @Test
    public void newNameAndEpgUrlAreSaved() throws Exception {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // As the assertions below show, ids[0] is the owning user and ids[1] is the playlist
        // "Liste 1".
        long[] ids = PlaylistManagementTest.twoPlaylists(db);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPlaylistActivity.class).putExtra("playlist_id", ids[1]);
        EditPlaylistActivity activity = Robolectric.buildActivity(EditPlaylistActivity.class, intent).setup().get();
        // The screen loads the playlist asynchronously, so the fields are read only after the
        // settle helper.
        PlaylistManagementTest.settle();
        EditText name = activity.findViewById(R.id.etPlaylistName);
        assertEquals("Liste 1", name.getText().toString());
        assertEquals("http://127.0.0.1:9/list1.m3u", ((EditText) activity.findViewById(R.id.etM3uUrl)).getText().toString());
        name.setText("Maison");
        ((EditText) activity.findViewById(R.id.etEpgUrl)).setText("http://127.0.0.1:9/xmltv.php");
        PlaylistManagementTest.settle();
        activity.findViewById(R.id.btnSave).performClick();
        PlaylistManagementTest.settle();
        // The query matches on the new EPG URL and the owner, so the returned name proves that
        // both edits landed in the same row.
        assertEquals("Maison", PlaylistManagementTest.query(db, "SELECT name FROM playlists WHERE epgUrl = 'http://127.0.0.1:9/xmltv.php' AND userOwnerId = ?", ids[0]));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
    }
}
