package app.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.apollogroup.tvplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** P03 job 8 (add another): the management screen's add button opens the intro for an additional playlist of the active profile. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistAddFromManagementTest {

    @Test
    public void addButtonOpensTheIntroForAnAdditionalPlaylist() throws Exception {
        long user = PlaylistManagementTest.twoPlaylists(AppDatabase.getInstance(RuntimeEnvironment.getApplication()))[0];
        PlaylistManagementActivity activity = Robolectric.buildActivity(PlaylistManagementActivity.class).setup().get();
        PlaylistManagementTest.settle();
        activity.findViewById(R.id.btnAddPlaylistTop).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppIntroActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user, next.getLongExtra("user_id", -1));
        assertTrue(next.getBooleanExtra("is_additional_playlist", false));
    }
}
