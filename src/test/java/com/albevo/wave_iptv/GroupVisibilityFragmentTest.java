/*
 * Drives GroupVisibilityFragment under Robolectric against a playlist that
 * StandInPlaylistLoader.loadXtream imports, then checks the effect of hiding and locking groups
 * both in the stored tables and on the screens that read them: the live player's playlist
 * navigator, the EPG guide inside MainActivity2 and FilmsActivity. Each test activates the premium
 * trial, adds the fragment to a bare FragmentActivity with commitNow, picks a tab with
 * onTabSelected (2 for channel groups, 0 for film groups) and settles until the list holds its two
 * groups. A lock needs parental access, so createPin sets PIN 1234 before any long press; the
 * guide and films screens then ask for that PIN, refuse 0000 and open with 1234. Stored rows are
 * counted straight from SQL with count, and rows are laid out with layOut before their holders are
 * clicked.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** Hiding the channel groups of the active playlist, and locking one behind the parental PIN. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupVisibilityFragmentTest {

    /**
     * Runs after each test so screens and state from one test do not carry into the next.
     */
    @org.junit.After
    public void endScreens() throws Exception {
        // Teardown is left to the loader, which knows which screens it opened.
        StandInPlaylistLoader.endScreens();
    }

    /**
     * Covers hide all, the player navigator skipping the fully hidden playlist, and a lock made by
     * long press after switching tabs away and back.
     */
    @Test
    public void hideAllStoresHiddenGroupsAndALongPressLocksAGroupAfterATabSwitch() throws Exception {
        // Each test starts its own server and stops it in finally.
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            M3ULoadingActivity loading = StandInPlaylistLoader.loadXtream(server.baseUrl());
            // Group visibility is premium: the profile runs the app's premium trial.
            app.auth.SubscriptionManager.getInstance(loading).activateTrial();
            // A bare FragmentActivity hosts the settings fragment; commitNow attaches it before
            // the tab is selected.
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            GroupVisibilityFragment settings = new GroupVisibilityFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
            // Tab 2 lists the channel groups, News and Sport.
            settings.onTabSelected(2);
            // Waits for any rows first; the assertion then pins the count to exactly two groups.
            StandInPlaylistLoader.settle(10000, () -> settings.visibilityListFragment.items.size() > 0);
            GroupVisibilityListFragment list = settings.visibilityListFragment;
            assertEquals(2, list.items.size());

            // "Hide all": every channel group of the playlist is stored hidden.
            list.toggleAllButton.performClick();
            // Hide all is saved off the main thread, so the test waits until both group rows read
            // isVisible = 0.
            StandInPlaylistLoader.settle(10000, () -> count(loading, "SELECT COUNT(*) FROM group_visibility WHERE isVisible = 0") == 2);
            assertEquals(2, count(loading, "SELECT COUNT(*) FROM group_visibility WHERE isVisible = 0"));
            // The live player's playlist navigator (ChannelTask kind 0) then leaves the playlist out.
            java.util.concurrent.FutureTask<Boolean> navigator = new java.util.concurrent.FutureTask<>(() ->
                    VideoPlayerActivity_TV.isPlaylistVisible(loading.database, list.userId, list.playlistId,
                            loading.database.getGroupVisibilityDao().getVisibility(list.userId)));
            // The navigator's DAO reads run on a separate thread, since Room by default refuses
            // queries on the main thread; get() waits for its answer.
            new Thread(navigator).start();
            // With every group hidden, isPlaylistVisible answers false.
            assertEquals(false, navigator.get());

            createPin(list); // the list is read again

            // Another tab and back: parental access stays granted; a long press on a group locks it.
            settings.onTabSelected(0);
            // Switching back to tab 2 can put a new list fragment in place, so the field is read
            // again below instead of reusing list.
            settings.onTabSelected(2);
            GroupVisibilityListFragment again = settings.visibilityListFragment;
            // Waits for both rows and for loading to end, so the long press hits a bound row.
            StandInPlaylistLoader.settle(10000, () -> again.items.size() == 2 && !again.loading);
            // Parental access granted by createPin must survive the tab switch.
            assertTrue(again.parentalUnlocked);
            RecyclerView rows = layOut(again);
            // A long press on the first row, News, toggles its lock.
            rows.findViewHolderForAdapterPosition(0).itemView.performLongClick();
            StandInPlaylistLoader.settle(10000, () -> again.items.get(0).selected);
            assertTrue(again.items.get(0).selected);
            // The row's timestamp value is what the query matches against groupId; exactly one
            // lock row exists for it.
            assertEquals(1, count(loading, "SELECT COUNT(*) FROM group_locks WHERE groupId = " + again.items.get(0).timestamp));
            // The row shows its padlock and its group's channel count (News One).
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View row = layOut(again).findViewHolderForAdapterPosition(0).itemView;
            // The groupVisibilityIcon, the padlock, is visible on the locked row.
            assertEquals(View.VISIBLE, row.findViewById(com.apollogroup.tvplayer.R.id.groupVisibilityIcon).getVisibility());
            // The subtitle shows the group's channel count: News has one channel.
            assertEquals("1", ((android.widget.TextView) row.findViewById(com.apollogroup.tvplayer.R.id.groupVisibilitySubtitle)).getText().toString());
        } finally {
            server.stop();
        }
    }

    /** OK on News's row hides it and a long press locks Sport: the guide leaves News out and asks Sport's PIN. */
    @Test
    public void theGuideLeavesOutAHiddenGroupAndAsksALockedGroupsPin() throws Exception {
        // Checks that the EPG guide leaves out a hidden group and opens a locked one only after
        // its PIN.
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            app.util.TimeZoneGuard.INSTANCE.initThreeTen(org.robolectric.RuntimeEnvironment.getApplication()); // the guide's
            M3ULoadingActivity loading = StandInPlaylistLoader.loadXtream(server.baseUrl());
            app.auth.SubscriptionManager.getInstance(loading).activateTrial();
            // The group count cache is emptied so counts from a previous test do not leak into
            // this one.
            app.ui.GroupCountCache.INSTANCE.invalidate();
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            GroupVisibilityFragment settings = new GroupVisibilityFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
            settings.onTabSelected(2);
            GroupVisibilityListFragment list = settings.visibilityListFragment;
            // Waits for both channel groups before the PIN is created and the rows are used.
            StandInPlaylistLoader.settle(10000, () -> list.items.size() == 2);
            createPin(list);
            RecyclerView rows = layOut(list);
            // A click on row 0, News, hides it.
            rows.findViewHolderForAdapterPosition(0).itemView.performClick();
            // A long press on row 1, Sport, locks it.
            rows.findViewHolderForAdapterPosition(1).itemView.performLongClick();
            // Both changes are saved off the main thread, so the test waits for the lock flag and
            // for one hidden row.
            StandInPlaylistLoader.settle(10000, () -> list.items.get(1).selected
                    && count(loading, "SELECT COUNT(*) FROM group_visibility WHERE isVisible = 0") == 1);
            assertEquals("Sport", list.items.get(1).label);

            // MainActivity2 is told through the navigateTo extra to open the guide.
            MainActivity2 main = Robolectric.buildActivity(MainActivity2.class,
                    new android.content.Intent().putExtra("navigateTo", "epg")).setup().get();
            // The guide is the fragment in fragment_container.
            EpgFragment guide = (EpgFragment) main.getSupportFragmentManager().findFragmentById(com.apollogroup.tvplayer.R.id.fragment_container);
            // The guide opens its first visible group, Sport, which is locked, so a PIN dialog
            // must appear.
            StandInPlaylistLoader.settle(10000, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog()
                    .findViewById(com.apollogroup.tvplayer.R.id.editTextPin) != null);
            // Only one group is listed: News, hidden, is left out.
            assertEquals(1, guide.channelGroupAdapter.getItemCount());
            assertEquals("Sport", guide.channelGroupAdapter.getGroups().get(0).originalName);
            // Sport, the group the guide opens, asks its PIN: a wrong one is refused, the right one opens it.
            android.app.Dialog pin = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            android.widget.EditText field = pin.findViewById(com.apollogroup.tvplayer.R.id.editTextPin);
            field.setText("0000");
            ((androidx.appcompat.app.AlertDialog) pin).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // A refused PIN sets an error on the field; the dialog stays open.
            StandInPlaylistLoader.settle(10000, () -> field.getError() != null);
            assertTrue(pin.isShowing());
            // None of its channels show meanwhile.
            StandInPlaylistLoader.settle(10000, () -> guide.channelList.getAdapter() != null && guide.channelList.getAdapter().getCount() == 0);
            assertEquals(0, guide.channelList.getAdapter().getCount());
            field.setText("1234");
            ((androidx.appcompat.app.AlertDialog) pin).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // After 1234 the guide lists Sport's three channels.
            StandInPlaylistLoader.settle(10000, () -> guide.channelList.getAdapter() != null && guide.channelList.getAdapter().getCount() == 3);
            // getItem returns the channel name as a string, Sport One first.
            assertEquals("Sport One", guide.channelList.getAdapter().getItem(0));
            // This guide goes with its receivers: the unlock is the process's, which the next tests' app starts without.
            guide.getParentFragmentManager().beginTransaction().remove(guide).commitNow();
        } finally {
            server.stop();
        }
    }

    /** Group visibility's films tab, its two groups listed. */
    private static GroupVisibilityListFragment filmGroups() throws Exception {
        // Shared by the two films tests: a bare host activity with the settings fragment attached
        // at once.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GroupVisibilityFragment settings = new GroupVisibilityFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        // Tab 0 lists the film groups.
        settings.onTabSelected(0);
        GroupVisibilityListFragment list = settings.visibilityListFragment;
        // Waits for both film groups, so callers can use row 1, Comedy.
        StandInPlaylistLoader.settle(10000, () -> list.items.size() == 2);
        return list;
    }

    /** The films screen, Comedy's row clicked until its PIN dialog shows. */
    private static FilmsActivity clickComedyOnTheFilmsScreen() throws Exception {
        // setup() runs the films screen through its whole lifecycle up to visible.
        FilmsActivity films = Robolectric.buildActivity(FilmsActivity.class).setup().get();
        // Lets the films screen's loading finish before its group list is laid out.
        FilmsActivityTest.settle();
        // Plain ints used as MeasureSpecs carry the UNSPECIFIED mode with sizes 500 and 1080.
        films.groupRecycler.measure(500, 1080);
        films.groupRecycler.layout(0, 0, 500, 1080);
        // The view at position 1 is Comedy's row; the click must ask for its PIN.
        films.groupRecycler.getLayoutManager().findViewByPosition(1).performClick();
        // Waits until a dialog with the PIN field exists, so callers can enter a PIN at once.
        StandInPlaylistLoader.settle(10000, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.apollogroup.tvplayer.R.id.editTextPin) != null);
        return films;
    }

    /** A long press locks the films group Comedy: on the films screen its row asks the PIN, refuses a wrong one, opens with the right one. */
    @Test
    public void aLockedFilmsGroupAsksItsPinOnTheFilmsScreen() throws Exception {
        // Checks that a film group locked by long press asks its PIN on the films screen, refuses
        // 0000 and opens with 1234.
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            M3ULoadingActivity loading = StandInPlaylistLoader.loadXtream(server.baseUrl());
            app.auth.SubscriptionManager.getInstance(loading).activateTrial();
            GroupVisibilityListFragment list = filmGroups();
            // A PIN must exist before the long press can lock a group.
            createPin(list);
            // Row 1 of the films tab is Comedy.
            layOut(list).findViewHolderForAdapterPosition(1).itemView.performLongClick();
            StandInPlaylistLoader.settle(10000, () -> list.items.get(1).selected);
            assertEquals("Comedy", list.items.get(1).label);

            FilmsActivity films = clickComedyOnTheFilmsScreen();
            android.app.Dialog pin = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            android.widget.EditText field = pin.findViewById(com.apollogroup.tvplayer.R.id.editTextPin);
            field.setText("0000");
            ((androidx.appcompat.app.AlertDialog) pin).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // A refused PIN sets the field's error and leaves the dialog open.
            StandInPlaylistLoader.settle(10000, () -> field.getError() != null);
            assertTrue(pin.isShowing());
            assertEquals(View.GONE, films.recyclerView.getVisibility()); // only the locked message meanwhile
            field.setText("1234");
            ((androidx.appcompat.app.AlertDialog) pin).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // Once unlocked, the grid lists Comedy's single film.
            StandInPlaylistLoader.settle(10000, () -> FilmsActivityTest.gridTitles(films).equals(java.util.List.of("Quiet Hours")));
            assertEquals(java.util.List.of("Quiet Hours"), FilmsActivityTest.gridTitles(films));
        } finally {
            server.stop();
        }
    }

    /** Comedy locked by a profile whose id is not its playlist's, then the lock cache empty as after a restart: Comedy still asks its PIN. */
    @Test
    public void aLockedFilmsGroupAsksItsPinAfterARestartWhenUserAndPlaylistIdsDiffer() throws Exception {
        // Checks that a lock keyed by user and playlist still holds when those ids differ and the
        // in-memory lock cache is empty.
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        // A local executor, shut down in finally, for the one Room insert this test makes.
        java.util.concurrent.ExecutorService io = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            // Starts from a reset state, so the user inserted below takes the first id.
            StandInPlaylistLoader.reset();
            // The database is opened before the import, so an extra user row can be stored first.
            AppDatabase first = AppDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
            // The insert runs on the executor and is awaited before the database is closed.
            io.submit(() -> first.userDao().insertUser(new com.albevo.wave_iptv.entity.UserEntity("Anna", null))).get();
            first.close(); // the imported profile gets id 2, its playlist id 1
            M3ULoadingActivity loading = StandInPlaylistLoader.loadXtream(server.baseUrl());
            app.auth.SubscriptionManager.getInstance(loading).activateTrial();
            GroupVisibilityListFragment list = filmGroups();
            // Proves the setup: the ids differ, so any lookup that swapped them would miss the
            // lock.
            assertTrue(list.userId != list.playlistId);
            createPin(list);
            // A long press on Comedy, row 1, locks it for this user and playlist.
            layOut(list).findViewHolderForAdapterPosition(1).itemView.performLongClick();
            StandInPlaylistLoader.settle(10000, () -> list.items.get(1).selected);
            // Empties lockStates as a restart would, so the films screen must find the lock in
            // storage.
            app.auth.EpisodeDaoImpl.getInstance(loading).lockStates.clear();

            FilmsActivity films = clickComedyOnTheFilmsScreen();
            // The PIN dialog is up, so the lock was found.
            assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
            // The film grid stays hidden while the PIN is asked.
            assertEquals(View.GONE, films.recyclerView.getVisibility());
        } finally {
            io.shutdown();
            server.stop();
        }
    }

    /** "Hide all": the guide shows no channel and plays nothing, on another day either; after "Show all" it shows them again. */
    @Test
    public void afterHideAllTheGuideShowsNoChannelAndPlaysNothing() throws Exception {
        // Checks that after hide all the guide shows no channel and starts no preview, also for
        // another day, and shows channels again after show all.
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            app.util.TimeZoneGuard.INSTANCE.initThreeTen(org.robolectric.RuntimeEnvironment.getApplication());
            M3ULoadingActivity loading = StandInPlaylistLoader.loadXtream(server.baseUrl());
            app.auth.SubscriptionManager.getInstance(loading).activateTrial();
            app.ui.GroupCountCache.INSTANCE.invalidate();
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            GroupVisibilityFragment settings = new GroupVisibilityFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
            settings.onTabSelected(2);
            GroupVisibilityListFragment list = settings.visibilityListFragment;
            StandInPlaylistLoader.settle(10000, () -> list.items.size() == 2);
            // The same button first hides every group.
            list.toggleAllButton.performClick();
            // Waits until both channel groups are stored hidden.
            StandInPlaylistLoader.settle(10000, () -> count(loading, "SELECT COUNT(*) FROM group_visibility WHERE isVisible = 0") == 2);

            // Opens the guide in a new MainActivity2.
            EpgFragment guide = openGuide();
            // Waits for the toast saying no channel group is visible and for an empty channel
            // list.
            StandInPlaylistLoader.settle(10000, () -> "No visible TV channel group".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                    && guide.channelList.getAdapter().getCount() == 0);
            assertEquals(0, guide.channelList.getAdapter().getCount());
            // previewPlayer stays null: nothing played.
            assertEquals(null, guide.previewPlayer);
            // Another day from the day selector loads none either.
            guide.requireView().findViewById(com.apollogroup.tvplayer.R.id.programguide_day_filter).performClick();
            // The day selector is a list dialog; its list view is read from the latest dialog.
            android.widget.ListView days = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
            // performItemClick needs a view for the row, made here by the adapter's getView.
            days.performItemClick(days.getAdapter().getView(0, null, days), 0, 0);
            // Expected never to hold: the call waits out its 2000 limit, then the list must still
            // be empty.
            StandInPlaylistLoader.settle(2000, () -> guide.channelList.getAdapter().getCount() > 0);
            assertEquals(0, guide.channelList.getAdapter().getCount());
            assertEquals(null, guide.previewPlayer);

            // Pressed again, the button shows every group.
            list.toggleAllButton.performClick(); // "Show all"
            // Waits until no group row is stored hidden.
            StandInPlaylistLoader.settle(10000, () -> count(loading, "SELECT COUNT(*) FROM group_visibility WHERE isVisible = 0") == 0);
            // A new guide reads the visibility again and lists the channels.
            EpgFragment shown = openGuide();
            StandInPlaylistLoader.settle(10000, () -> shown.channelList.getAdapter() != null && shown.channelList.getAdapter().getCount() > 0);
            // News One is the first channel of the list.
            assertEquals("News One", shown.channelList.getAdapter().getItem(0));
        } finally {
            server.stop();
        }
    }

    /**
     * "Hide all": the guide's first load (the whole playlist, before its groups are read) selects News One; that
     * selection's event, pending until the list lays out, plays nothing once the guide shows no channel.
     */
    @Test
    @Config(shadows = com.apollogroup.tvplayer.devtools.LaunchRun.TvConfig.class) // a TV: never in touch mode, in a window or not
    public void afterHideAllTheFirstLoadsPendingSelectionPlaysNothing() throws Exception {
        // Checks that a selection pending from the guide's first load plays nothing once the
        // reload finds every group hidden.
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            app.util.TimeZoneGuard.INSTANCE.initThreeTen(org.robolectric.RuntimeEnvironment.getApplication());
            M3ULoadingActivity loading = StandInPlaylistLoader.loadXtream(server.baseUrl());
            app.auth.SubscriptionManager.getInstance(loading).activateTrial();
            app.ui.GroupCountCache.INSTANCE.invalidate();
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            GroupVisibilityFragment settings = new GroupVisibilityFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
            settings.onTabSelected(2);
            GroupVisibilityListFragment list = settings.visibilityListFragment;
            StandInPlaylistLoader.settle(10000, () -> list.items.size() == 2);
            // Hides both channel groups before the guide is opened.
            list.toggleAllButton.performClick();
            // Waits until both groups are stored hidden.
            StandInPlaylistLoader.settle(10000, () -> count(loading, "SELECT COUNT(*) FROM group_visibility WHERE isVisible = 0") == 2);

            // The guide's loads wait (held) until its view is made, and the reload that empties its list (reload) until
            // the list, now on screen, has laid out the first load's channels.
            org.robolectric.android.controller.ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class,
                    new android.content.Intent().putExtra("navigateTo", "epg")).create();
            // Runs the pending fragment transaction so the guide exists before start.
            main.get().getSupportFragmentManager().executePendingTransactions();
            // The guide in fragment_container, needed to queue the holds on its executor.
            EpgFragment guide = (EpgFragment) main.get().getSupportFragmentManager().findFragmentById(com.apollogroup.tvplayer.R.id.fragment_container);
            // Queued before start, this hold keeps the loads that start queues from running.
            java.util.concurrent.CountDownLatch held = hold(guide);
            // start queues the guide's loads behind the first hold.
            main.start();
            // Queued after the start's loads, this hold keeps later tasks, such as the reload,
            // waiting.
            java.util.concurrent.CountDownLatch reload = hold(guide);
            // Releases the first load, which selects News One, then reaches the second hold.
            held.countDown();
            // Waits for the toast that no channel group is visible.
            StandInPlaylistLoader.settle(10000, () -> "No visible TV channel group".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
            // Resumed and visible, the list is on screen and can lay out the first load's
            // channels.
            main.resume().visible();
            // Runs queued main-thread work, so the layout and the pending selection take place.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Lets the reload run, which empties the list.
            reload.countDown();
            // Waits until the channel list is empty.
            StandInPlaylistLoader.settle(10000, () -> guide.channelList.getAdapter().getCount() == 0);
            assertEquals(0, guide.channelList.getAdapter().getCount());
            // previewPlayer must still be null: the pending selection started no playback.
            assertEquals(null, guide.previewPlayer);
        } finally {
            server.stop();
        }
    }

    /** Holds the guide's background tasks queued after this one until the latch is counted down (30 s at most). */
    private static java.util.concurrent.CountDownLatch hold(EpgFragment guide) {
        // One count releases the task queued below.
        java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
        // The task blocks one of the guide's background threads until the latch is released.
        guide.backgroundExecutor.execute(() -> {
            try {
                // The 30 second cap keeps a forgotten latch from blocking the executor for good.
                latch.await(30, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the executor can still see the interruption.
                Thread.currentThread().interrupt();
            }
        });
        // The caller counts the latch down to release the task.
        return latch;
    }

    /**
     * setup() runs MainActivity2 up to visible; navigateTo "epg" has it open the guide.
     */
    private static EpgFragment openGuide() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class,
                new android.content.Intent().putExtra("navigateTo", "epg")).setup().get();
        // The guide is the fragment in fragment_container.
        return (EpgFragment) main.getSupportFragmentManager().findFragmentById(com.apollogroup.tvplayer.R.id.fragment_container);
    }

    /** Parental access without a PIN yet: the PIN is created (the same 4 digits twice), which unlocks the list. */
    private static void createPin(GroupVisibilityListFragment list) throws Exception {
        // With no PIN yet, the parental access button opens the create-PIN dialog.
        list.parentalAccessButton.performClick();
        // Runs queued main-thread work so the dialog is shown before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The latest dialog is the create-PIN one just opened.
        androidx.appcompat.app.AlertDialog create = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) create.findViewById(com.apollogroup.tvplayer.R.id.editTextCreatePin)).setText("1234");
        ((android.widget.EditText) create.findViewById(com.apollogroup.tvplayer.R.id.editTextConfirmPin)).setText("1234");
        // Both fields hold 1234, so the PIN is saved and access is granted.
        create.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for parental access and for the list's reload to end.
        StandInPlaylistLoader.settle(10000, () -> list.parentalUnlocked && !list.loading);
        assertTrue(list.parentalUnlocked);
    }

    /**
     * Without an explicit measure and layout the RecyclerView binds no rows, and
     * findViewHolderForAdapterPosition returns null.
     */
    private static RecyclerView layOut(GroupVisibilityListFragment list) {
        RecyclerView rows = list.recyclerView;
        rows.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        // Laid out at 1920 by 1080, the two rows get holders.
        rows.layout(0, 0, 1920, 1080);
        // Returned so callers can chain the lookup of a row.
        return rows;
    }

    /**
     * Runs SQL on the readable database and returns the first column of the first row, meant for a
     * single COUNT(*) result.
     */
    private static int count(M3ULoadingActivity activity, String sql) {
        // try-with-resources closes the cursor, also when reading it fails.
        try (android.database.Cursor c = activity.database.getOpenHelper().getReadableDatabase().query(sql)) {
            // A COUNT(*) query always returns one row, so moveToFirst finds it.
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
