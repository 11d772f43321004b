/*
 * Covers the connection slide's server picker, whose list the activity fetches from the URL stored
 * under IPTVPrefs server_list_url. Setup starts the server, clears static state that outlives a
 * single test in the same JVM, and writes that preference before the activity is built. It then
 * waits until the picker appears. The load helper fills in the credentials, clicks the Xtream
 * button and runs the task to its end. One test picks a server from the popup with D-pad keys and
 * checks the import. The other gives a wrong password and checks that an error is shown and no
 * playlist row is created.
 */
package app.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.onboarding.BooleanFlag;
import com.albevo.wave_iptv.StandInPlaylistLoader;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.apollogroup.tvplayer.R;
import com.rtx.w.a.v.e.RTXSpinner;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.iptv.IptvStandInServer;

/** The intro's server picker (its list from IPTVPrefs server_list_url) leads the Xtream login; a refused login creates nothing. */
@RunWith(RobolectricTestRunner.class)
public class AppIntroServerPickerTest {
    private IptvStandInServer server;
    private AppIntroActivity activity;

    @Before
    public void openConnectionSlide() throws Exception {
        server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        // Static fields keep their values from earlier tests, so the loader, the MultiHelper
        // holder and the selected playlist name are reset before the activity reads them.
        StandInPlaylistLoader.reset();
        app.util.MultiHelper.instance = null;
        RTXSpinner.SELECTED_PLAYLIST_NAME = "";
        // This must happen before the activity is built on the next lines, because the picker's
        // list comes from this URL.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("IPTVPrefs", 0).edit()
                .putString("server_list_url", server.baseUrl() + "/servers.json").commit();
        Intent start = new Intent().putExtra("networkConnected", true).putExtra("skip_welcome_slide", true);
        activity = Robolectric.buildActivity(AppIntroActivity.class, start).setup().get();
        View picker = activity.findViewById(R.id.server_input_rtx);
        // The server list arrives asynchronously, so this waits, bounded by 10000, for the picker
        // to show; the assertion after it fails the test if the wait ran out instead.
        StandInPlaylistLoader.settle(10000, () -> picker.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, picker.getVisibility());
    }

    @After
    public void stopServer() {
        server.stop();
        // The selected name is static, so it is cleared again to keep it out of later tests.
        RTXSpinner.SELECTED_PLAYLIST_NAME = "";
    }

    /**
     * Uses the fixed username "demo" with the given password. The task is read right after the
     * click, so the click must create it synchronously. After the task finishes, an idle runs its
     * posted UI work before the task is returned for its result and counts.
     */
    private BooleanFlag load(String password) throws Exception {
        ((EditText) activity.findViewById(R.id.username_input)).setText("demo");
        ((EditText) activity.findViewById(R.id.password_input)).setText(password);
        activity.findViewById(R.id.xtream_load_button).performClick();
        BooleanFlag task = activity.m3uLoadTask;
        StandInPlaylistLoader.settle(10000, () -> task.getStatus() == AsyncTask.Status.FINISHED);
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    @Test
    public void pickedServerIsImportedUnderItsName() throws Exception {
        // Open the picker and take its second server (D-pad down, centre).
        activity.findViewById(R.id.server_input_rtx).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click opened the picker as a popup window; its content view is the list that
        // receives the keys.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View list = popup.getContentView();
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER}) {
            // Each key is sent as a down/up pair, as a real press would be.
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen entry's address fills the server field, and it must equal this server's own
        // base URL so the login below reaches it.
        assertEquals(server.baseUrl(), ((TextView) activity.findViewById(R.id.server_input)).getText().toString());

        BooleanFlag task = load("secret");
        assertTrue(task.channelCount > 0);
        Dialog rename = ShadowDialog.getLatestDialog();
        // The rename dialog is prefilled with the picked server's name rather than its address.
        assertEquals("Demo TV Backup", ((TextView) rename.findViewById(R.id.etRenamePlaylistName)).getText().toString());
        // The channels keep their group's name (global search lists them under it).
        try (Cursor c = activity.appDatabase.getOpenHelper().getReadableDatabase().query(
                "SELECT groupe FROM chaines_tv WHERE playlistId = ? AND id = 101", new Object[]{task.playlistId})) {
            c.moveToFirst();
            assertEquals("News", c.getString(0));
        }
    }

    @Test
    public void wrongPasswordIsRefusedAndCreatesNoPlaylist() throws Exception {
        BooleanFlag task = load("wrong");
        // The task has already finished, so get() returns at once; FALSE marks the refused login.
        assertEquals(Boolean.FALSE, task.get());
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.text_nom_dutilisateur_ou_mot_de_passe_incorrect),
                ((TextView) error.findViewById(R.id.tvErrorMessage)).getText().toString());
        // Its OK leaves the form usable: the import's loading overlay is gone too.
        error.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the error must also hide the loading overlay, or the form would stay blocked.
        assertEquals(View.GONE, activity.findViewById(R.id.loadingModal).getVisibility());
        // Counts every playlist, not one id, because a refused login yields no playlist id to
        // filter on.
        try (Cursor c = activity.appDatabase.getOpenHelper().getReadableDatabase().query("SELECT COUNT(*) FROM playlists")) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }
}
