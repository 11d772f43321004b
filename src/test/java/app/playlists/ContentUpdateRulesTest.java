/*
 * Covers two rules of content updating. The first test runs on Robolectric's clock: it sets
 * follow-up suppression, advances three hours and checks that only a running update session keeps
 * the suppression alive. The second imports an Xtream account, deletes its films and their film
 * hashes, and starts UpdateService with ACTION_UPDATE. It waits for the unique manual work to
 * finish and checks that the film count is back. It then advances the clock until exactly one
 * completion broadcast arrives after the follow-up guide work. The finally cancels all queued work
 * and stops the server, so nothing spills into later tests.
 */
package app.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.util.AutoUpdateCoordinator;
import app.util.UpdateSession;

import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.StandInPlaylistLoader;
import com.albevo.wave_iptv.UpdateService;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.iptv.IptvStandInServer;

/**
 * Updating content: the manual update reaches the database through WorkManager and UpdateWorker; after an
 * update, follow-up updates stay suppressed for two hours unless one is still running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentUpdateRulesTest {
    @Test
    public void followupSuppressionLastsTwoHoursUnlessAnUpdateRuns() {
        Context context = RuntimeEnvironment.getApplication();
        AutoUpdateCoordinator.suppressFollowup(context);
        assertTrue(AutoUpdateCoordinator.isFollowupSuppressed(context));
        // Three hours passes the two-hour window (3 h > 2 h), so from here only the session flag
        // decides the outcome.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        // The flag is shared static state; the test sets it back to false so later tests see no
        // update running.
        UpdateSession.active.set(true);
        assertTrue(AutoUpdateCoordinator.isFollowupSuppressed(context));
        UpdateSession.active.set(false);
        assertFalse(AutoUpdateCoordinator.isFollowupSuppressed(context));
    }

    @Test
    public void manualUpdateFromTheSettingsBringsTheServersFilmsBack() throws Exception {
        // The device is online: the update's work asks for a connected (validated) network.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Marking the active network as having internet and being validated meets the work's
        // network constraint; without it WorkManager would hold the work.
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            M3ULoadingActivity activity = StandInPlaylistLoader.loadXtream(server.baseUrl());
            // The active playlist id is passed as a string array to serve as query arguments.
            String[] playlist = {String.valueOf(activity.userSession.getActivePlaylistId())};
            int films = count(activity, "SELECT COUNT(*) FROM films WHERE playlistId = ?", playlist);
            assertTrue(films > 0);
            // Both the films and their film content hashes are removed, so the update finds no
            // stored film state for this playlist.
            activity.database.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM films WHERE playlistId = ?", playlist);
            activity.database.getOpenHelper().getWritableDatabase().execSQL(
                    "DELETE FROM content_hashes WHERE playlist_id = ? AND content_type = 'film'", playlist);

            // The settings screen's receiver of the run's end (its button goes back to "Update now").
            java.util.List<Intent> completions = new java.util.ArrayList<>();
            // Runtime receivers take an export flag; RECEIVER_NOT_EXPORTED limits it to broadcasts
            // from this app.
            activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    completions.add(intent);
                }
            }, new IntentFilter(UpdateService.ACTION_COMPLETE), Context.RECEIVER_NOT_EXPORTED);
            // The playlist settings' update button: UpdateService queues the update, WorkManager runs UpdateWorker.
            Intent update = new Intent(activity, UpdateService.class).setAction(UpdateService.ACTION_UPDATE);
            // Creates the service and delivers the intent with flags 0 and start id 1, as a real
            // start would.
            UpdateService service = Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1).get();
            WorkManager work = WorkManager.getInstance(activity);
            // Waits, bounded by 60_000, for the unique manual work to reach a finished state; the
            // assertion after it fails if the wait timed out.
            StandInPlaylistLoader.settle(60_000, () -> finished(work));
            assertTrue(finished(work));
            // The restored count must equal the count taken before the deletion.
            assertEquals(films, count(activity, "SELECT COUNT(*) FROM films WHERE playlistId = ?", playlist));
            // No completion is expected yet, because the run ends only after the guide's follow-up
            // work.
            assertTrue(completions.isEmpty());

            // The guide goes on in a follow-up work 30 s later; the run ends after it, with one completion.
            for (int i = 0; i < 2400 && completions.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(25);
            }
            assertEquals(1, completions.size());
            assertTrue(completions.get(0).getBooleanExtra("success", false));
            // Once the run has completed, the service must report that it is no longer updating.
            assertFalse(service.isUpdating());
        } finally {
            WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork();
            server.stop();
        }
    }

    /**
     * Blocks on the future for the unique manual work's infos. An empty list, meaning nothing has
     * been queued yet, counts as unfinished, and only the first entry's state is checked.
     * Exceptions are rethrown unchecked so the method can be used inside the settle lambda.
     */
    private static boolean finished(WorkManager work) {
        try {
            java.util.List<WorkInfo> runs = work.getWorkInfosForUniqueWork(UpdateService.MANUAL_WORK).get();
            return !runs.isEmpty() && runs.get(0).getState().isFinished();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same single-row count as in the other tests, but with string arguments.
     */
    private static int count(M3ULoadingActivity activity, String sql, String[] args) {
        try (Cursor c = activity.database.getOpenHelper().getReadableDatabase().query(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
