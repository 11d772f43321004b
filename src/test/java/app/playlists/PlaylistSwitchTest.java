/*
 * Reuses PlaylistManagementTest's seeding, settling and query helpers to press "set active" on the
 * second playlist's row. It then checks that both the session and the playlists table point at
 * that playlist. The seed starts with the first playlist active, so a pass shows the switch moved
 * away from it.
 */
package app.playlists;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.SessionManager;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.apollogroup.tvplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "set active" on the playlist management screen switches the session and the stored active playlist. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistSwitchTest {

    @Test
    public void setActiveSwitchesTheSessionsPlaylist() throws Exception {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        long[] ids = PlaylistManagementTest.twoPlaylists(db);
        PlaylistManagementActivity activity = Robolectric.buildActivity(PlaylistManagementActivity.class).setup().get();
        PlaylistManagementTest.settle();
        RecyclerView list = activity.findViewById(R.id.rvPlaylistsManagement);
        // Position 1 is Liste 2, whose id is ids[2], because rows follow displayOrder.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.btnSetActive).performClick();
        PlaylistManagementTest.settle();
        assertEquals(ids[2], SessionManager.getInstance(activity).getActivePlaylistId());
        // Comparing with a single name means exactly one of the profile's playlists has isActive
        // set.
        assertEquals("Liste 2", PlaylistManagementTest.query(db, "SELECT name FROM playlists WHERE isActive = 1 AND userOwnerId = ?", ids[0]));
    }
}
