package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.iptv.IptvStandInServer;

/** Job 31: hiding the channel groups of the active playlist, and locking one behind the parental PIN. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupVisibilityFragmentTest {

    @Test
    public void hideAllStoresHiddenGroupsAndAnUnlockedClickLocksAGroup() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            M3ULoadingActivity loading = StandInPlaylistLoader.loadXtream(server.baseUrl());
            // Group visibility is premium: the profile runs the app's premium trial.
            app.auth.SubscriptionManager.getInstance(loading).activateTrial();
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            GroupVisibilityFragment settings = new GroupVisibilityFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
            settings.onTabSelected(2);
            StandInPlaylistLoader.settle(10000, () -> settings.visibilityListFragment.items.size() > 0);
            GroupVisibilityListFragment list = settings.visibilityListFragment;
            assertEquals(2, list.items.size());

            // "Hide all": every channel group of the playlist is stored hidden.
            list.toggleAllButton.performClick();
            StandInPlaylistLoader.settle(10000, () -> count(loading, "SELECT COUNT(*) FROM group_visibility WHERE isVisible = 0") == 2);
            assertEquals(2, count(loading, "SELECT COUNT(*) FROM group_visibility WHERE isVisible = 0"));
            // The live player's playlist navigator (ChannelTask kind 0) then leaves the playlist out.
            java.util.concurrent.FutureTask<Boolean> navigator = new java.util.concurrent.FutureTask<>(() ->
                    VideoPlayerActivity_TV.isPlaylistVisible(loading.database, list.userId, list.playlistId,
                            loading.database.getGroupVisibilityDao().getVisibility(list.userId)));
            new Thread(navigator).start();
            assertEquals(false, navigator.get());

            // Parental access without a PIN yet: the PIN is created (the same 4 digits twice), which unlocks the list.
            list.parentalAccessButton.performClick();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            androidx.appcompat.app.AlertDialog create = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ((android.widget.EditText) create.findViewById(com.apollogroup.tvplayer.R.id.editTextCreatePin)).setText("1234");
            ((android.widget.EditText) create.findViewById(com.apollogroup.tvplayer.R.id.editTextConfirmPin)).setText("1234");
            create.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            StandInPlaylistLoader.settle(10000, () -> list.parentalUnlocked && !list.loading); // the list is read again
            assertTrue(list.parentalUnlocked);

            // With parental access granted, a click on a group locks it.
            RecyclerView rows = list.recyclerView;
            rows.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1920, 1080);
            rows.findViewHolderForAdapterPosition(0).itemView.performClick();
            StandInPlaylistLoader.settle(10000, () -> list.items.get(0).selected);
            assertTrue(list.items.get(0).selected);
            assertEquals(1, count(loading, "SELECT COUNT(*) FROM group_locks WHERE groupId = " + list.items.get(0).timestamp));
        } finally {
            server.stop();
        }
    }

    private static int count(M3ULoadingActivity activity, String sql) {
        try (android.database.Cursor c = activity.database.getOpenHelper().getReadableDatabase().query(sql)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
