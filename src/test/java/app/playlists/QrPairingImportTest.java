/*
 * Runs the intro's QR pairing from end to end. Choosing the QR method shows a code tied to the
 * slide's uniqueId, and a link written under m3uLinks/<uniqueId> in Firebase Realtime Database
 * starts an import from the local IptvStandInServer. The films that import stores are then counted
 * in the database. The test waits on activity fields, first for m3uLoadTask to appear and then for
 * it to finish, and pumps the main looper between sleeps while that work runs elsewhere.
 * Confirming the rename dialog then leads to FilmsActivity, and the server is stopped in finally
 * whatever the outcome.
 */
package app.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import app.onboarding.BooleanFlag;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.apollogroup.tvplayer.R;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.iptv.IptvStandInServer;

/** The phone writes the account's link to the QR's pairing node; the intro imports it. */
@RunWith(RobolectricTestRunner.class)
public class QrPairingImportTest {

    @Test
    public void linkWrittenToThePairingNodeOfTheQrIsImported() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            // The extras report a network connection and skip the welcome slide, so the connection
            // menu comes first.
            Intent start = new Intent().putExtra("networkConnected", true).putExtra("skip_welcome_slide", true);
            AppIntroActivity activity = Robolectric.buildActivity(AppIntroActivity.class, start).setup().get();
            activity.findViewById(R.id.qr_method_card).performClick();
            // Half a second of looper time lets the QR view become visible.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.qr_code_view).getVisibility());
            ConnectionMenuSlideFragment slide = activity.connectionMenuFragment;
            // uniqueId names the pairing node that the phone side writes to.
            assertNotNull(slide.uniqueId);

            // The phone side: the pairing page writes the link under m3uLinks/<id of the QR>.
            Map<String, Object> payload = new HashMap<>();
            // An Xtream-shaped get.php URL carrying the server's demo credentials.
            payload.put("url", server.baseUrl() + "/get.php?username=demo&password=secret&type=m3u_plus&output=ts");
            FirebaseDatabase.getInstance().getReference("m3uLinks").child(slide.uniqueId).setValue(payload);
            // Waits up to 400 rounds of 25 ms, about 10 s, for the written link to start the load
            // task.
            for (int i = 0; i < 400 && activity.m3uLoadTask == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            BooleanFlag task = activity.m3uLoadTask;
            // The same bounded wait, this time until the task reports FINISHED.
            for (int i = 0; i < 400 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            // One more idle runs whatever the task posted when it completed.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(task.filmCount > 0);
            // The stored film count for the task's playlist must equal the count the task reports.
            try (Cursor c = activity.appDatabase.getOpenHelper().getReadableDatabase().query(
                    "SELECT COUNT(*) FROM films WHERE playlistId = ?", new Object[]{task.playlistId})) {
                c.moveToFirst();
                assertEquals(task.filmCount, c.getInt(0));
            }
            // Rename (keep the name), then the content summary leads on to the films.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmRename).performClick();
            Intent next = null;
            // Polls up to 100 times for the next started activity, advancing the looper 300 ms on
            // each pass.
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                Thread.sleep(25);
                next = shadowOf(activity).getNextStartedActivity();
            }
            assertEquals(FilmsActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
