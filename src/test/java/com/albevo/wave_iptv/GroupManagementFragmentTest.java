package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import androidx.fragment.app.FragmentActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.iptv.IptvStandInServer;

/** Ordering the channel groups of the active playlist from group management. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupManagementFragmentTest {

    @org.junit.After
    public void endScreens() throws Exception {
        StandInPlaylistLoader.endScreens();
    }

    @Test
    public void sortingTheChannelGroupsZToAStoresTheNewOrder() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            M3ULoadingActivity loading = StandInPlaylistLoader.loadXtream(server.baseUrl());
            // Group management is premium: the profile runs the app's premium trial.
            app.auth.SubscriptionManager.getInstance(loading).activateTrial();
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            GroupManagementFragment settings = new GroupManagementFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
            settings.onTabSelected(2);
            StandInPlaylistLoader.settle(10000, () -> settings.groupListFragment.groups.size() == 2);
            GroupListFragment list = settings.groupListFragment;
            assertEquals(2, list.groups.size());

            // The sort button goes A to Z, then Z to A; the order is saved for the playlist.
            // Each press saves on its own thread: the second waits for the first save's toast, as a user does.
            list.alphabeticalSortButton.performClick();
            StandInPlaylistLoader.settle(20000, () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
            android.widget.Toast firstSaved = org.robolectric.shadows.ShadowToast.getLatestToast();
            list.alphabeticalSortButton.performClick();
            // Its save ends with its own toast (after the order is in the database).
            StandInPlaylistLoader.settle(20000, () -> org.robolectric.shadows.ShadowToast.getLatestToast() != firstSaved);
            assertEquals(List.of("Sport", "News"), liveGroups(loading));
        } finally {
            server.stop();
        }
    }

    @Test
    public void cancellingAMoveKeepsTheStoredOrder() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            M3ULoadingActivity loading = StandInPlaylistLoader.loadXtream(server.baseUrl());
            app.auth.SubscriptionManager.getInstance(loading).activateTrial();
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            GroupManagementFragment settings = new GroupManagementFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
            settings.onTabSelected(2);
            StandInPlaylistLoader.settle(10000, () -> settings.groupListFragment.groups.size() == 2);
            GroupListFragment list = settings.groupListFragment;
            List<String> before = liveGroups(loading);

            // OK on the first group, DOWN moves it (saved at once), Back cancels the move.
            list.onItemClick(0);
            GroupListFragment.moveGroup(list, 0, 1);
            StandInPlaylistLoader.settle(20000, () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
            android.widget.Toast moveSaved = org.robolectric.shadows.ShadowToast.getLatestToast();
            list.finishReorder(true);
            StandInPlaylistLoader.settle(20000, () -> org.robolectric.shadows.ShadowToast.getLatestToast() != moveSaved);
            assertEquals(before, liveGroups(loading));
        } finally {
            server.stop();
        }
    }

    private static List<String> liveGroups(M3ULoadingActivity activity) {
        List<String> names = new ArrayList<>();
        try (Cursor c = activity.database.getOpenHelper().getReadableDatabase()
                .query("SELECT originalName FROM groups WHERE type = 'LIVE' ORDER BY displayOrder")) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }
}
