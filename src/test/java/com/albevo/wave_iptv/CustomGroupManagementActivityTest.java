package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;
import com.apollogroup.tvplayer.R;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.iptv.IptvStandInServer;

/** A custom group created from custom group management, then filled from the library. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomGroupManagementActivityTest {

    @Test
    public void aNewGroupIsStoredAndTakesAFilmFromTheLibrary() throws Exception {
        // Started before the try, so the finally block only ever stops a server that exists.
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            M3ULoadingActivity loading = StandInPlaylistLoader.loadXtream(server.baseUrl());
            Intent intent = new Intent(loading, CustomGroupManagementActivity.class).putExtra("extra_entrypoint", "entry_films");
            CustomGroupManagementActivity screen = Robolectric.buildActivity(CustomGroupManagementActivity.class, intent).setup().get();
            // The condition never holds, so this acts as a timed pause that lets the screen's
            // startup work, including the tutorial dialog, run.
            StandInPlaylistLoader.settle(2000, () -> false);
            // The first visit shows the tutorial; its last step closes it.
            AlertDialog tutorial = (AlertDialog) ShadowDialog.getLatestDialog();
            // At most three Next clicks: the isShowing check stops early once the tutorial closes,
            // and the bound ends the loop if it never does.
            for (int i = 0; i < 3 && tutorial.isShowing(); i++) {
                tutorial.findViewById(R.id.btnTutorialNext).performClick();
            }
            // Each section's header names its type before its count.
            int[][] sections = {{R.id.sectionLiveHeader, R.string.custom_groups_type_live},
                    {R.id.sectionMoviesHeader, R.string.custom_groups_type_movies}, {R.id.sectionSeriesHeader, R.string.custom_groups_type_series}};
            for (int[] section : sections) {
                android.view.ViewGroup header = screen.findViewById(section[0]);
                StringBuilder shown = new StringBuilder();
                // Only direct TextView children are joined, so with no custom groups yet a header
                // reads as its type label followed at once by "(0)".
                for (int i = 0; i < header.getChildCount(); i++) {
                    if (header.getChildAt(i) instanceof android.widget.TextView) shown.append(((android.widget.TextView) header.getChildAt(i)).getText());
                }
                assertEquals(screen.getString(section[1]) + "(0)", shown.toString());
            }
            screen.findViewById(R.id.btnCreateGroup).performClick();
            StandInPlaylistLoader.settle(500, () -> false);
            // The latest dialog is now the name-input dialog opened by the click, not the
            // tutorial.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.dialogInputEditText)).setText("Weekend");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits up to 10 s for any custom row, then checks that it is the one named Weekend
            // and stored with type VOD, since the screen was opened from the films entrypoint.
            StandInPlaylistLoader.settle(10000, () -> count(loading, "SELECT COUNT(*) FROM groups WHERE isCustom = 1") > 0);
            assertEquals(1, count(loading, "SELECT COUNT(*) FROM groups WHERE isCustom = 1 AND customName = 'Weekend' AND type = 'VOD'"));

            // With the new group picked, a film of the library goes into it with one click.
            androidx.recyclerview.widget.RecyclerView groups = screen.findViewById(R.id.rvGroupsMovies);
            StandInPlaylistLoader.settle(10000, () -> groups.getAdapter() != null && groups.getAdapter().getItemCount() > 0);
            // RecyclerView creates view holders only during layout, so without this
            // findViewHolderForAdapterPosition(0) would give null.
            layOut(groups);
            // Clicking the first row picks the new group, the only custom one.
            groups.findViewHolderForAdapterPosition(0).itemView.performClick();
            StandInPlaylistLoader.settle(500, () -> false);
            androidx.recyclerview.widget.RecyclerView library = screen.findViewById(R.id.rvContentLibrary);
            StandInPlaylistLoader.settle(10000, () -> library.getAdapter() != null && library.getAdapter().getItemCount() > 0);
            layOut(library);
            // Clicking the first library film adds it to the picked group, and the wait then polls
            // custom_group_entries for its row.
            library.findViewHolderForAdapterPosition(0).itemView.performClick();
            StandInPlaylistLoader.settle(10000, () -> count(loading, "SELECT COUNT(*) FROM custom_group_entries") > 0);
            assertEquals(1, count(loading, "SELECT COUNT(*) FROM custom_group_entries"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theGroupPickedAfterTheFirstIsCreatedCanBeRenamed() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            M3ULoadingActivity loading = StandInPlaylistLoader.loadXtream(server.baseUrl());
            Intent intent = new Intent(loading, CustomGroupManagementActivity.class).putExtra("extra_entrypoint", "entry_films");
            CustomGroupManagementActivity screen = Robolectric.buildActivity(CustomGroupManagementActivity.class, intent).setup().get();
            StandInPlaylistLoader.settle(2000, () -> false);
            AlertDialog tutorial = (AlertDialog) ShadowDialog.getLatestDialog();
            for (int i = 0; i < 3 && tutorial.isShowing(); i++) {
                tutorial.findViewById(R.id.btnTutorialNext).performClick();
            }
            screen.findViewById(R.id.btnCreateGroup).performClick();
            StandInPlaylistLoader.settle(500, () -> false);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.dialogInputEditText)).setText("Weekend");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            androidx.recyclerview.widget.RecyclerView groups = screen.findViewById(R.id.rvGroupsMovies);
            StandInPlaylistLoader.settle(10000, () -> groups.getAdapter() != null && groups.getAdapter().getItemCount() > 0);
            layOut(groups);
            groups.findViewHolderForAdapterPosition(0).itemView.performClick();
            StandInPlaylistLoader.settle(500, () -> false);
            // The rename button must be enabled once the created group has been picked.
            assertTrue(screen.findViewById(R.id.btnRenameGroup).isEnabled());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theSeriesLibraryListsThePlaylistsSeries() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            M3ULoadingActivity loading = StandInPlaylistLoader.loadXtream(server.baseUrl());
            // Opened by group type SERIE rather than an entrypoint, and only the library list is
            // read, so no tutorial or dialog handling is needed.
            Intent intent = new Intent(loading, CustomGroupManagementActivity.class).putExtra("extra_group_type", "SERIE");
            CustomGroupManagementActivity screen = Robolectric.buildActivity(CustomGroupManagementActivity.class, intent).setup().get();
            androidx.recyclerview.widget.RecyclerView library = screen.findViewById(R.id.rvContentLibrary);
            StandInPlaylistLoader.settle(10000, () -> library.getAdapter() != null && library.getAdapter().getItemCount() > 0);
            // Harbour Lights, the account's one series.
            assertEquals(1, library.getAdapter().getItemCount());
        } finally {
            server.stop();
        }
    }

    /**
     * Measures the list at exactly 1200 by 800 px and places it at the origin, so the rows that
     * fit in that area get bound view holders.
     */
    private static void layOut(android.view.View list) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1200, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1200, 800);
    }

    /**
     * Runs a single-value query on the loading activity's database and returns the first column of
     * the first row, and try-with-resources closes the cursor. It expects at least one row, which
     * COUNT(*) always gives.
     */
    private static int count(M3ULoadingActivity activity, String sql) {
        try (Cursor c = activity.database.getOpenHelper().getReadableDatabase().query(sql)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
