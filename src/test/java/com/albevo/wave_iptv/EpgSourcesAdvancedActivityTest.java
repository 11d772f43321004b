/*
 * Robolectric tests for the EPG sources screen and the EPG update that reads its sources. The
 * first test adds a source through the edit dialog, saves and confirms, then checks the stored row
 * and the started update intent. The other two tests save sources straight through the repository
 * and run the EPG update step through updateEpgFrom. They restore the account's default guide with
 * an empty source list in a finally block. They share the account imported once by EpgGuideTest,
 * and settle waits for the screen's background loads between UI steps.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;
import com.apollogroup.tvplayer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A source added in the EPG sources screen is stored for the playlist, and "update now" starts an EPG-only update that imports the sources. */
@RunWith(RobolectricTestRunner.class)
public class EpgSourcesAdvancedActivityTest {

    @Test
    public void anAddedSourceIsSavedAndUpdateNowStartsAnEpgOnlyUpdate() throws Exception {
        // The import runs only once, so every test here reuses the same server, user and playlist
        // ids.
        EpgGuideTest.importAccountOnce();
        String url = EpgGuideTest.server.baseUrl() + "/xmltv.php?username=demo&password=secret";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EpgSourcesAdvancedActivity.class)
                .putExtra("extra_user_id", EpgGuideTest.userId).putExtra("extra_playlist_id", EpgGuideTest.playlistId);
        EpgSourcesAdvancedActivity activity = Robolectric.buildActivity(EpgSourcesAdvancedActivity.class, open).setup().get();
        // The screen loads its sources on its executor and posts the results back, so the UI is
        // only ready after settle.
        settle(activity);

        activity.addButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The add button shows the dialog fragment under this tag, and idling the main looper
        // above is what attaches its view.
        EditEpgSourceDialogFragment dialog = (EditEpgSourceDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("edit_epg_source");
        View form = dialog.requireView();
        form.findViewById(R.id.rbDialogNewSource).performClick();
        ((EditText) form.findViewById(R.id.etSourceUrl)).setText(url);
        form.findViewById(R.id.btnDialogSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving the dialog only adds the source to the screen's in-memory list; nothing is stored
        // until the screen's own save.
        assertEquals(1, activity.sources.size());

        activity.saveButton.performClick();
        settle(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Queried on a separate thread with a five-second limit; the single added source must be
        // the first stored row.
        List<?> stored = Executors.newSingleThreadExecutor().submit(() -> AppDatabase.getInstance(activity)
                .getPlaylistEpgSourceDao().getSources(EpgGuideTest.playlistId, EpgGuideTest.userId)).get(5, TimeUnit.SECONDS);
        assertEquals(url, ((PlaylistEpgSourceEntity) stored.get(0)).url);
        Intent update = shadowOf(activity).getNextStartedService();
        // Only EPG is requested: update_epg reads true with a false default, and update_channels
        // reads false even with a true default.
        assertEquals(UpdateService.ACTION_UPDATE, update.getAction());
        assertTrue(update.getBooleanExtra("update_epg", false));
        assertFalse(update.getBooleanExtra("update_channels", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theEpgUpdateImportsTheEnabledSourcesInPriorityOrderAndTheScreenCountsEachOnesProgrammes() throws Exception {
        EpgGuideTest.importAccountOnce();
        String guide = EpgGuideTest.server.baseUrl() + "/xmltv.php?username=demo&password=secret";
        // First source: another host's copy of the account's guide without Sport One's programmes.
        java.io.File data = java.nio.file.Files.createTempDirectory("epg-source").toFile();
        new java.io.File(data, "files").mkdir();
        String xml;
        // Downloads the account's full guide from the shared server so that a trimmed copy can be
        // served from a second host.
        try (java.io.InputStream in = new java.net.URL(guide).openStream()) {
            xml = new String(in.readAllBytes(), "UTF-8");
        }
        java.nio.file.Files.write(new java.io.File(data, "files/news.xml").toPath(),
                xml.replaceAll(" <programme[^\n]*sport1\\.tv[^\n]*\n", "").getBytes("UTF-8"));
        // Port 0 lets the server pick a free port, and baseUrl then gives the address it is
        // actually using.
        standin.iptv.IptvStandInServer newsHost = new standin.iptv.IptvStandInServer(data).start(0);
        try {
            // The trimmed copy gets priority 1 and the full guide priority 2, so Sport One's
            // programme can only come from the second source.
            updateEpgFrom(newsHost.baseUrl() + "/files/news.xml", guide);

            Intent open = new Intent(RuntimeEnvironment.getApplication(), EpgSourcesAdvancedActivity.class)
                    .putExtra("extra_user_id", EpgGuideTest.userId).putExtra("extra_playlist_id", EpgGuideTest.playlistId);
            EpgSourcesAdvancedActivity activity = Robolectric.buildActivity(EpgSourcesAdvancedActivity.class, open).setup().get();
            settle(activity);
            RecyclerView rows = activity.sourcesList;
            // RecyclerView creates view holders only during layout, and without this
            // findViewHolderForAdapterPosition would return null for these rows.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1920, 1080);
            // News One's three programmes come from the first source, Sport One's one from the second.
            assertEquals(activity.getString(R.string.epg_channel_assignment_row_epg_program_count, 3), countShown(rows, 0));
            assertEquals(activity.getString(R.string.epg_channel_assignment_row_epg_program_count, 1), countShown(rows, 1));
        } finally {
            // The account's guide as the other tests import it: no sources, the playlist's own URL.
            updateEpgFrom();
            newsHost.stop();
        }
    }

    @Test
    public void disabledSourcesStayTheSourcesWhenTheChannelSummariesLoad() throws Exception {
        EpgGuideTest.importAccountOnce();
        String guide = EpgGuideTest.server.baseUrl() + "/xmltv.php?username=demo&password=secret";
        app.lookup.PairingOptions source = new app.lookup.PairingOptions();
        source.url = guide;
        source.priority = 1;
        // The source is saved disabled, which checks that loading the summaries neither drops it
        // nor adds another source beside it.
        source.enabled = false;
        ArrayList<app.lookup.PairingOptions> sources = new ArrayList<>();
        sources.add(source);
        app.lookup.EpgMatchRepository repository = new app.lookup.EpgMatchRepository(RuntimeEnvironment.getApplication());
        try {
            // All three calls run in order on one background thread with a ten-second limit, so
            // the read sees both the save and the summary load.
            List<?> stored = Executors.newSingleThreadExecutor().submit(() -> {
                repository.saveSources(EpgGuideTest.userId, EpgGuideTest.playlistId, sources, null);
                repository.loadChannelSummaries(EpgGuideTest.userId, EpgGuideTest.playlistId, guide);
                return AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getPlaylistEpgSourceDao()
                        .getSources(EpgGuideTest.userId, EpgGuideTest.playlistId);
            }).get(10, TimeUnit.SECONDS);
            // The disabled source is the playlist's one source: no fallback is added beside it.
            assertEquals(1, stored.size());
            assertFalse(((PlaylistEpgSourceEntity) stored.get(0)).enabled);
        } finally {
            updateEpgFrom();
        }
    }

    /** Saves the playlist's EPG sources (by priority), then runs the update's EPG step as the update worker does. */
    private static void updateEpgFrom(String... urls) throws Exception {
        ArrayList<app.lookup.PairingOptions> sources = new ArrayList<>();
        for (String url : urls) {
            app.lookup.PairingOptions source = new app.lookup.PairingOptions();
            source.url = url;
            // Priorities start at 1 and follow argument order, so for two URLs the first gets 1
            // and the second gets 2; calling with no URLs saves an empty list.
            source.priority = sources.size() + 1;
            sources.add(source);
        }
        Executors.newSingleThreadExecutor().submit(() -> new app.lookup.EpgMatchRepository(RuntimeEnvironment.getApplication())
                .saveSources(EpgGuideTest.userId, EpgGuideTest.playlistId, sources, null)).get(5, TimeUnit.SECONDS);
        lb.KeyListener engine = new lb.KeyListener(RuntimeEnvironment.getApplication(), EpgGuideTest.userId, EpgGuideTest.playlistId);
        // The save above finishes before the update step starts, so the step reads the new
        // sources; it has up to thirty seconds.
        Executors.newSingleThreadExecutor().submit(() -> engine.runTypeUpdate(nb.GroupRepository.EPG,
                new nb.UpdateOptions(false, false, false, true, true, false, true), null)).get(30, TimeUnit.SECONDS);
    }

    private static String countShown(RecyclerView rows, int position) {
        // The text is compared with the formatted count string, so a row must already be laid out
        // at that position.
        return ((android.widget.TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvSourceProgramCount)).getText().toString();
    }

    /**
     * Waits for an empty task on the activity's executor, then drains the main looper. The loop
     * does this twice, so work that the first round's main-thread callbacks queue also gets a
     * round to run.
     */
    private static void settle(EpgSourcesAdvancedActivity activity) throws Exception {
        for (int i = 0; i < 2; i++) {
            activity.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
