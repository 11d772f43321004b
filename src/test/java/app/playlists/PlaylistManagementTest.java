/*
 * Drives the playlist management activity under Robolectric against the app's database singleton.
 * Before each activity is built, twoPlaylists seeds one profile with two ordered playlists and a
 * channel on the second, and makes the first active in the session. Database work goes through
 * onWorker, which runs it on its own thread and waits for the result. settle then pumps the main
 * looper in short steps so that background work and the UI updates it posts finish before
 * assertions. query reads rows back for one profile only, since the database is shared across
 * tests. The tests cover reordering and deleting, adding through the intro's result, and entering
 * through the PIN lock.
 */
package app.playlists;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.ActiveUserResolver;
import app.auth.SessionManager;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.entity.ParentalCodeEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.apollogroup.tvplayer.R;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** On the playlist management screen a playlist is moved down, then the other one is deleted with its channels. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagementTest {

    /** Two playlists of one profile (the second with a channel), the first active in the session; returns {user, first, second}. */
    static long[] twoPlaylists(AppDatabase db) throws Exception {
        // The whole seed runs as one job and returns the generated ids; the session is set only
        // after the rows exist.
        long[] ids = onWorker(() -> {
            long userId = db.getUserDao().insertUser(new UserEntity("profil1", "profil1"));
            long[] r = {userId, 0, 0};
            // i takes the values 1 and 2, so r[i] holds each playlist's id and displayOrder is i -
            // 1: Liste 1 gets order 0 and Liste 2 gets order 1.
            for (int i = 1; i <= 2; i++) {
                PlaylistEntity p = new PlaylistEntity();
                p.setUserOwnerId(userId);
                p.setName("Liste " + i);
                p.setType("M3U");
                p.setServerUrl("http://127.0.0.1:9/list" + i + ".m3u");
                p.setDisplayOrder(i - 1);
                r[i] = db.getPlaylistDao().insertPlaylist(p);
            }
            ChaineTVEntity channel = new ChaineTVEntity();
            channel.id = 101;
            channel.userId = userId;
            // The channel belongs to the second playlist, so deleting that playlist is what should
            // remove it.
            channel.playlistId = r[2];
            channel.name = "News One";
            db.getChaineTVDao().insertAll(Collections.singletonList(channel));
            return r;
        });
        // Makes the first playlist the session's active one, which its row then shows with the
        // active label.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setActiveUserAndPlaylist(ids[0], ids[1]);
        return ids;
    }

    /**
     * Runs job on a fresh single-thread executor and blocks on get, which rethrows a failure
     * wrapped in ExecutionException; the executor is shut down on both paths.
     */
    static <T> T onWorker(Callable<T> job) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(job).get();
        } finally {
            worker.shutdown();
        }
    }

    /**
     * Twenty rounds each advance the main looper's clock by 100 ms and sleep 20 ms of real time.
     * That is 2 s of looper time and about 0.4 s of wall time, which gives background threads a
     * chance to post results that the next round then runs.
     */
    static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Rows of one column, comma-joined; the database outlives a test, so callers scope by profile. */
    static String query(AppDatabase db, String sql, Object... args) {
        // The cursor is closed by try-with-resources; only column 0 is read, and a query with no
        // rows gives an empty string.
        try (Cursor c = db.getOpenHelper().getReadableDatabase().query(sql, args)) {
            StringBuilder out = new StringBuilder();
            while (c.moveToNext()) {
                // The separator is added only once out holds something, so two rows "a" and "b"
                // become "a,b".
                out.append(out.length() > 0 ? "," : "").append(c.getString(0));
            }
            return out.toString();
        }
    }

    @Test
    public void playlistMovedDownKeepsItsPlaceAndTheOtherIsDeletedWithItsChannels() throws Exception {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Only the user id is kept; the playlists are told apart later by name.
        long user = twoPlaylists(db)[0];
        PlaylistManagementActivity activity = Robolectric.buildActivity(PlaylistManagementActivity.class).setup().get();
        settle();
        RecyclerView list = activity.findViewById(R.id.rvPlaylistsManagement);
        // Both seeded rows must be bound before row views are looked up by position.
        assertEquals(2, list.getAdapter().getItemCount());
        // the session's playlist shows as the active one
        assertEquals(View.VISIBLE, list.getLayoutManager().findViewByPosition(0).findViewById(R.id.active_playlist_label).getVisibility());

        // Moving the first row down swaps the two orders, so a listing by displayOrder comes out
        // reversed.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.btnMoveDownPlaylist).performClick();
        settle();
        assertEquals("Liste 2,Liste 1", query(db, "SELECT name FROM playlists WHERE userOwnerId = ? ORDER BY displayOrder", user));
        // The channel is still present after the move, so reordering leaves channels alone.
        assertEquals("News One", query(db, "SELECT nom FROM chaines_tv WHERE userId = ?", user));

        // After the move, position 0 holds Liste 2, the playlist with the channel, so this deletes
        // it rather than the active one.
        View firstRow = list.getLayoutManager().findViewByPosition(0);
        firstRow.findViewById(R.id.btnDeletePlaylist).performClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete runs only after the confirm dialog's positive button is clicked; this settle
        // lets the delete and the list refresh finish.
        settle();
        assertEquals("Liste 1", query(db, "SELECT name FROM playlists WHERE userOwnerId = ?", user));
        // An empty string means no channel rows remain for the profile.
        assertEquals("", query(db, "SELECT nom FROM chaines_tv WHERE userId = ?", user));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void playlistAddedByThePlusButtonLetsTheFormerLastRowMoveDown() throws Exception {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        long user = twoPlaylists(db)[0];
        PlaylistManagementActivity activity = Robolectric.buildActivity(PlaylistManagementActivity.class).setup().get();
        settle();
        RecyclerView list = activity.findViewById(R.id.rvPlaylistsManagement);
        // With two rows, the last row (position 1) cannot move down.
        assertEquals(false, list.getLayoutManager().findViewByPosition(1).findViewById(R.id.btnMoveDownPlaylist).isEnabled());
        activity.findViewById(R.id.btnAddPlaylistTop).performClick();
        // The add button starts the intro; its intent is kept so it can be answered below.
        android.content.Intent intro = shadowOf(activity).getNextStartedActivity();
        // What the intro stores before it returns: a third playlist of the profile.
        long added = onWorker(() -> {
            PlaylistEntity p = new PlaylistEntity();
            p.setUserOwnerId(user);
            p.setName("Liste 3");
            p.setType("M3U");
            // Order 2 places it after the two seeded playlists.
            p.setDisplayOrder(2);
            return db.getPlaylistDao().insertPlaylist(p);
        });
        // Returning RESULT_OK with the new id, as the intro would, makes the screen show the third
        // row.
        shadowOf(activity).receiveResult(intro, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("new_playlist_id", added));
        settle();
        assertEquals(3, list.getAdapter().getItemCount());
        // Liste 2 is no longer last, so its move-down button is now enabled.
        assertEquals(true, list.getLayoutManager().findViewByPosition(1).findViewById(R.id.btnMoveDownPlaylist).isEnabled());
    }

    /** With the Settings lock on, the screen asks for the profile's PIN; the right one opens it, and its add button opens the intro. */
    @Test
    public void settingsLockAsksThePinAndTheRightPinOpensTheScreen() throws Exception {
        com.albevo.wave_iptv.StandInPlaylistLoader.reset();
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        long user = twoPlaylists(db)[0];
        onWorker(() -> {
            ParentalCodeEntity pin = new ParentalCodeEntity();
            pin.userId = user;
            // The code is saved in the form produced by ActiveUserResolver.sha256, which is the
            // form the typed PIN "1234" has to match.
            pin.pinCode = ActiveUserResolver.sha256("1234");
            pin.isActive = true;
            db.getParentalCodeDao().saveCode(pin);
            return null;
        });
        // Turns on the Settings lock in the resolver's primary preferences; commit writes
        // synchronously, so the flag is in place before the activity starts.
        ActiveUserResolver.getInstance(RuntimeEnvironment.getApplication()).primary.edit().putBoolean("profile_pin_lock_settings", true).commit();
        PlaylistManagementActivity activity = Robolectric.buildActivity(PlaylistManagementActivity.class).setup().get();
        settle();
        // The PIN prompt is an AppCompat dialog, and the first child of its custom view is the
        // input field.
        androidx.appcompat.app.AlertDialog pin = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) pin.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("1234");
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        RecyclerView list = activity.findViewById(R.id.rvPlaylistsManagement);
        // After the right PIN, the list holds both playlists.
        assertEquals(2, list.getAdapter().getItemCount());
        activity.findViewById(R.id.btnAddPlaylistTop).performClick();
        // The add button on the unlocked screen launches AppIntroActivity.
        assertEquals(AppIntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
