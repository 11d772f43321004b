/*
 * Robolectric tests for the live-TV guide, an EpgFragment hosted in MainActivity2, run against an
 * IptvStandInServer that serves the files under stubs/iptv-data. Each test first imports an Xtream
 * account through M3ULoadingActivity, the way the loading screen does it. It then opens the guide
 * and drives group clicks, channel clicks, long-press popups, the grid switch, key events and the
 * settings screens, checking adapters, views and the intents the guide starts.
 * StandInPlaylistLoader is reset before each test and its screens are ended after. GroupCountCache
 * is process-wide, so tests that check group counts invalidate it before opening a guide. Almost
 * every step is followed by settle, which waits for the fragment's background executor and then
 * idles the main looper, usually twice.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.apollogroup.tvplayer.R;

import app.ui.PlaylistLoadTask;
import app.util.UrlValidationUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.iptv.IptvStandInServer;

/** The live-TV screen lists the playlist's channel groups and channels; a channel opens the live player. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvGuideTest {

    /**
     * Runs before every test, so each one starts from the loader's reset state rather than an
     * earlier test's data.
     */
    @org.junit.Before
    public void freshApp() throws Exception {
        StandInPlaylistLoader.reset();
    }

    /**
     * Runs after every test, including failed ones, to end the screens the test built.
     */
    @org.junit.After
    public void endScreens() throws Exception {
        StandInPlaylistLoader.endScreens();
    }

    @Test
    public void groupsAndChannelsShowAndAChannelStartsTheLivePlayer() throws Exception {
        // Every test starts its own server on the stub data directory and stops it in a finally
        // block, so a failing assertion never leaves it running.
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            importXtreamAccount(server);
            app.ui.GroupCountCache.INSTANCE.invalidate(); // process-wide: counts of an earlier test's app go
            // fromSplash is set here only; the other tests open the guide with navigateTo alone.
            Intent start = new Intent().putExtra("navigateTo", "epg").putExtra("fromSplash", true);
            MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, start).setup().get();
            EpgFragment fragment = (EpgFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // Two settle passes: the first drains work already queued, and the second drains
            // whatever that work queued in turn, such as a channel load started by the group load.
            settle(fragment);
            settle(fragment);

            // At least two groups are expected, and the first must be News with exactly one
            // channel, News One, whose name is also the guide's group title.
            assertTrue(fragment.channelGroupAdapter.getItemCount() >= 2);
            assertEquals("News", fragment.channelGroupAdapter.getGroups().get(0).originalName);
            assertEquals(1, fragment.channelList.getAdapter().getCount());
            assertEquals("News One", fragment.channelList.getAdapter().getItem(0));
            assertEquals("News", ((android.widget.TextView) fragment.requireView().findViewById(R.id.epg_group_title)).getText().toString());

            // another group from the group list shows its own channels
            androidx.recyclerview.widget.RecyclerView groups = fragment.getRecyclerViewChannelGroups();
            // findViewHolderForAdapterPosition returns null for rows that have not been laid out,
            // so the list is measured and laid out first. A raw 1000 read as a MeasureSpec has
            // mode UNSPECIFIED, size 1000.
            groups.measure(1000, 1000);
            groups.layout(0, 0, 1000, 1000);
            // each group row shows its channel count
            assertEquals("1", ((android.widget.TextView) groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvGroupCount)).getText().toString());
            // Clicking the second row selects the next group; after settling, its first channel
            // must be Sport One and selectedGroupId must equal that group's id.
            groups.findViewHolderForAdapterPosition(1).itemView.performClick();
            settle(fragment);
            settle(fragment);
            assertEquals("Sport One", fragment.channelList.getAdapter().getItem(0));
            assertEquals(fragment.channelGroupAdapter.getGroups().get(1).id, fragment.selectedGroupId);
            // the selected channel plays in the guide's preview player (player_view_epg)
            androidx.media3.ui.PlayerView preview = fragment.requireView().findViewById(R.id.player_view_epg);
            // The preview PlayerView must hold the fragment's own previewPlayer, and that player
            // must be set to play when ready.
            assertTrue(preview.getPlayer() == fragment.previewPlayer && fragment.previewPlayer.getPlayWhenReady());
            // The preview's media item URI must be exactly the selected channel's URL, compared as
            // strings.
            assertEquals(fragment.channels.get(0).getUrl(), String.valueOf(fragment.previewPlayer.getCurrentMediaItem().localConfiguration.uri));

            // choosing the channel: the app's own player from the chooser, live, with the channel's group
            // (with the preview paused; while it plays, the chooser's own player replays the channel in the preview)
            fragment.previewPlayer.pause();
            // performItemClick needs a row view, so one is built from the adapter for position 0.
            // The click opens the player chooser as a dialog rather than starting an activity
            // directly.
            fragment.channelList.performItemClick(fragment.channelList.getAdapter().getView(0, null, fragment.channelList), 0, 0);
            // The chooser is taken as the latest dialog Robolectric recorded, and its list
            // position 0 is the app's own player.
            androidx.appcompat.app.AlertDialog chooser = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            chooser.getListView().performItemClick(null, 0, 0);
            // getNextStartedActivity pops the intent the chooser started. Extras are then checked
            // one by one: class, URL, channel name and group id.
            Intent player = shadowOf(activity).getNextStartedActivity();
            assertEquals(VideoPlayerActivity_TV.class.getName(), player.getComponent().getClassName());
            assertEquals(fragment.channels.get(0).getUrl(), player.getStringExtra("videoUrl"));
            // The URL must contain the Xtream live path for this account and the Sport One stream,
            // not just any channel URL.
            assertTrue(player.getStringExtra("videoUrl").contains("/live/demo/secret/102"));
            assertEquals("Sport One", String.valueOf(player.getCharSequenceExtra("channelName")));
            // The default 0L makes a missing actualGroupId extra fail the check unless
            // selectedGroupId were itself 0.
            assertEquals(fragment.selectedGroupId, player.getLongExtra("actualGroupId", 0L));
        } finally {
            server.stop();
        }
    }

    @Test
    public void gridModeShowsTheGroupsChannelsAsCardsThatPlayLive() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            importXtreamAccount(server);
            MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class,
                    new Intent().putExtra("navigateTo", "epg")).setup().get();
            EpgFragment fragment = (EpgFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            settle(fragment);
            settle(fragment);

            // rightButton switches between the EPG and GRID view modes. Idling the looper for one
            // second lets delayed posts, such as the switch's animation, run before the mode is
            // checked.
            fragment.rightButton.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            settle(fragment);
            assertEquals(app.ui.ViewMode.GRID, fragment.viewMode);
            androidx.recyclerview.widget.RecyclerView grid = fragment.gridRecyclerView;
            // The grid is laid out by hand, for the same reason as the group list, so its card
            // view holders exist.
            grid.measure(1000, 1000);
            grid.layout(0, 0, 1000, 1000);
            android.view.View card = grid.findViewHolderForAdapterPosition(0).itemView;
            // Grid cards label the channel with its position, as in "1. News One" for the first
            // channel of News.
            assertEquals("1. News One", ((android.widget.TextView) card.findViewById(R.id.channel_name)).getText().toString());

            // the playing highlight, when set during a layout pass, rebinds the grid later (DelayedAction kind 6)
            new app.ui.DelayedAction(fragment.gridAdapter, 6).run();

            // In grid mode, a card click starts VideoPlayerActivity_TV directly; no chooser dialog
            // is looked up here.
            card.performClick();
            settle(fragment);
            Intent player = shadowOf(activity).getNextStartedActivity();
            assertEquals(VideoPlayerActivity_TV.class.getName(), player.getComponent().getClassName());
            assertTrue(player.getStringExtra("videoUrl").contains("/live/demo/secret/101"));

            // A second click on the same button switches back to EPG, so the switch toggles.
            fragment.rightButton.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            assertEquals(app.ui.ViewMode.EPG, fragment.viewMode);
        } finally {
            server.stop();
        }
    }

    @Test
    public void popupFavouriteJoinsTheFavouritesGroupWhichReopensNextTime() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            importXtreamAccount(server);
            EpgFragment first = openLiveTv();
            assertEquals("News One", first.channelList.getAdapter().getItem(0));
            // Sport One becomes a favourite from its options popup (long press in the Sport group)
            androidx.recyclerview.widget.RecyclerView firstGroups = first.getRecyclerViewChannelGroups();
            firstGroups.measure(1000, 1000);
            firstGroups.layout(0, 0, 1000, 1000);
            firstGroups.findViewHolderForAdapterPosition(1).itemView.performClick();
            settle(first);
            settle(first);
            android.view.View row = first.channelList.getAdapter().getView(0, null, first.channelList);
            first.channelList.getOnItemLongClickListener().onItemLongClick(first.channelList, row, 0, 0);
            settle(first);
            android.view.View popup = first.contextMenuPopup.getContentView();
            assertEquals("Sport One", ((android.widget.TextView) popup.findViewById(R.id.tvContentTitle)).getText().toString());
            popup.findViewById(R.id.llFavoriteOption).performClick();
            // The favourite is written in the background, so the count is polled up to 100 times,
            // 50 ms apart, for about five seconds. Each round idles the main looper and runs the
            // count query on the fragment's executor.
            int count = 0;
            for (int i = 0; i < 100 && count == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                count = first.backgroundExecutor.submit(() -> first.database.getChaineFavoriteDao()
                        .countFavoriteChannels(first.sessionManager.getActiveUserId(), first.playlistId)).get(5, TimeUnit.SECONDS);
            }
            assertEquals(1, count);

            // A freshly opened guide must now list three groups, with Favourites, named by
            // R.string.favoris, ahead of the two playlist groups.
            EpgFragment second = openLiveTv();
            app.ui.ChannelGroupAdapter groups = second.channelGroupAdapter;
            assertEquals(3, groups.getItemCount());
            assertEquals(second.getString(R.string.favoris), groups.getGroups().get(0).originalName);
            androidx.recyclerview.widget.RecyclerView list = second.getRecyclerViewChannelGroups();
            list.measure(1000, 1000);
            list.layout(0, 0, 1000, 1000);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            settle(second);
            settle(second);
            assertEquals(1, second.channelList.getAdapter().getCount());
            assertEquals("Sport One", second.channelList.getAdapter().getItem(0));

            // the screen opens again on the last group shown: Favourites
            EpgFragment third = openLiveTv();
            assertTrue(third.favoritesContext);
            assertEquals("Sport One", third.channelList.getAdapter().getItem(0));
        } finally {
            server.stop();
        }
    }

    /**
     * A channel played from the guide's Favourites (its grid card): the player lists the favourites, and the channel has its
     * stored row (Sport One: catch-up and a second source, so Restart and Other sources show); the guide opens on Favourites again.
     */
    @Test
    public void aChannelPlayedFromTheFavouritesHasTheFavouritesAsThePlayersList() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        // The controller stays null until startPlayer succeeds; the finally block tears the player
        // activity down only when it was built.
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity_TV> player = null;
        try {
            importXtreamAccount(server);
            player = startPlayer(sportOneFromTheGrid(favouritesShown()));
            assertPlaysAFavourite(player.get());
            assertTrue(openLiveTv().favoritesContext); // the saved last group stays Favourites: the guide opens on it again
        } finally {
            if (player != null) {
                // pause, stop and destroy run in lifecycle order, so the player activity leaves
                // its screens before the server stops.
                player.pause().stop().destroy();
            }
            server.stop();
        }
    }

    /** The same from the list view, the preview paused (the chooser's own player): the player gets the Favourites group. */
    @Test
    public void aChannelPlayedFromTheFavouritesListViewHasTheFavouritesAsThePlayersList() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity_TV> player = null;
        try {
            importXtreamAccount(server);
            EpgFragment fragment = favouritesShown();
            fragment.previewPlayer.pause();
            // The two favourites are not assumed to come in a fixed order, so Sport One's index is
            // taken from the loaded list: 0 if it is first, otherwise 1.
            int sport = fragment.channels.get(0).name.equals("Sport One") ? 0 : 1;
            fragment.channelList.performItemClick(fragment.channelList.getAdapter().getView(sport, null, fragment.channelList), sport, 0);
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            player = startPlayer(shadowOf(fragment.requireActivity()).getNextStartedActivity());
            assertPlaysAFavourite(player.get());
        } finally {
            if (player != null) {
                player.pause().stop().destroy();
            }
            server.stop();
        }
    }

    /** News One and Sport One made favourites, then the guide with its Favourites group shown. */
    private static EpgFragment favouritesShown() throws Exception {
        // The favourites are written straight through the favourite DAO on the guide's background
        // executor, not through the popup. The get waits up to five seconds for the inserts to
        // finish.
        EpgFragment first = openLiveTv();
        first.backgroundExecutor.submit(() -> {
            long userId = first.sessionManager.getActiveUserId();
            for (ChaineTVEntity channel : first.channelDao.getChannels(userId, first.playlistId)) {
                // Only channels named News One or Sport One become favourites, each with the
                // active user's id and the guide's playlist id.
                if ("News One".equals(channel.name) || "Sport One".equals(channel.name)) {
                    first.database.getChaineFavoriteDao().insertFavorite(new com.albevo.wave_iptv.entity.ChaineFavoriteEntity(userId, first.playlistId, channel.id));
                }
            }
        }).get(5, TimeUnit.SECONDS);
        // A new guide is opened after the inserts so that its group list is loaded with Favourites
        // in it.
        EpgFragment fragment = openLiveTv();
        androidx.recyclerview.widget.RecyclerView groups = fragment.getRecyclerViewChannelGroups();
        groups.measure(1000, 1000);
        groups.layout(0, 0, 1000, 1000);
        // Row 0 is Favourites whenever any favourite exists, as the earlier tests show, so
        // clicking it must put the fragment into favourites mode.
        groups.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle(fragment);
        settle(fragment);
        assertTrue(fragment.isFavoritesMode());
        return fragment;
    }

    /** Sport One's grid card: the intent that starts the live player. */
    private static Intent sportOneFromTheGrid(EpgFragment fragment) throws Exception {
        // Switches the guide to grid mode, exactly as the grid test does.
        fragment.rightButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        settle(fragment);
        androidx.recyclerview.widget.RecyclerView grid = fragment.gridRecyclerView;
        grid.measure(1000, 1000);
        grid.layout(0, 0, 1000, 1000);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            android.view.View card = grid.findViewHolderForAdapterPosition(i).itemView;
            // Card labels carry a numeric prefix, so the match is on the name's ending rather than
            // equality. Every matching card is clicked.
            if (((android.widget.TextView) card.findViewById(R.id.channel_name)).getText().toString().endsWith("Sport One")) {
                card.performClick();
            }
        }
        settle(fragment);
        // Returns the intent the card click started, for startPlayer to launch.
        return shadowOf(fragment.requireActivity()).getNextStartedActivity();
    }

    private static org.robolectric.android.controller.ActivityController<VideoPlayerActivity_TV> startPlayer(Intent intent) throws Exception {
        // setup drives the activity through create, start and resume with the given intent.
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity_TV> player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup();
        // Three rounds, each waiting up to ten seconds for the player's background executor and
        // then idling the main looper. This lets chained loads, such as the channel row and then
        // the channel list, complete.
        for (int i = 0; i < 3; i++) {
            player.get().backgroundExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return player;
    }

    /** Sport One plays with Restart and Other sources, and the player's list holds the two favourites. */
    private static void assertPlaysAFavourite(VideoPlayerActivity_TV activity) {
        // btnReplay and btnQuality must both be visible for Sport One, which has catch-up and a
        // second source.
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.btnReplay).getVisibility());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.btnQuality).getVisibility());
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Object channel : activity.channelAdapter.getCurrentList()) {
            names.add(((ChaineTVEntity) channel).name);
        }
        // Names are sorted before comparing, so the check holds whatever order the player's
        // channel list uses.
        java.util.Collections.sort(names);
        assertEquals(java.util.Arrays.asList("News One", "Sport One"), names);
    }

    /** The first favourite brings the Favourites group, with its count, into the open guide's group list at once. */
    @Test
    public void aFirstFavouriteShowsTheFavouritesGroupWithItsCountAtOnce() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            importXtreamAccount(server);
            app.ui.GroupCountCache.INSTANCE.invalidate(); // process-wide: counts of an earlier test's app go
            EpgFragment fragment = openLiveTv();
            // With no favourite yet, the guide lists only the playlist's two groups.
            assertEquals(2, fragment.channelGroupAdapter.getItemCount());
            android.view.View row = fragment.channelList.getAdapter().getView(0, null, fragment.channelList);
            fragment.channelList.getOnItemLongClickListener().onItemLongClick(fragment.channelList, row, 0, 0);
            settle(fragment);
            fragment.contextMenuPopup.getContentView().findViewById(R.id.llFavoriteOption).performClick();
            // Waits up to 200 rounds of 50 ms, about ten seconds, for the same open guide to grow
            // a third group, settling after each sleep. Nothing is reopened, so this checks that
            // the live guide updates itself.
            for (int i = 0; i < 200 && fragment.channelGroupAdapter.getItemCount() < 3; i++) {
                Thread.sleep(50);
                settle(fragment);
            }

            assertEquals(3, fragment.channelGroupAdapter.getItemCount());
            androidx.recyclerview.widget.RecyclerView groups = fragment.getRecyclerViewChannelGroups();
            groups.measure(1000, 1000);
            groups.layout(0, 0, 1000, 1000);
            android.view.View favourites = groups.findViewHolderForAdapterPosition(0).itemView;
            // The new first row must be named Favourites and show a count of 1 straight away.
            assertEquals(fragment.getString(R.string.favoris), ((android.widget.TextView) favourites.findViewById(R.id.tvGroupName)).getText().toString());
            assertEquals("1", ((android.widget.TextView) favourites.findViewById(R.id.tvGroupCount)).getText().toString());
        } finally {
            server.stop();
        }
    }

    /** A restore restarts the screens, not the process: the guide counts the favourite that the backup brought back. */
    @Test
    public void aFavouriteRestoredFromABackupIsCountedInTheGuide() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            StandInPlaylistLoader.reset(); // the backup reads this test's database file: the app's database opens there
            importXtreamAccount(server);
            app.ui.GroupCountCache.INSTANCE.invalidate(); // process-wide: counts of an earlier test's app go
            EpgFragment guide = openLiveTv();
            // The first toggle adds News One as a favourite, giving three groups, and the backup
            // is taken in that state.
            toggleNewsOneFavourite(guide, 3);
            // createBackup returns a pair whose second element is the backup file used for the
            // restore below.
            File backup = app.util.AppUtils.createBackup(guide.requireContext()).getSecond();
            toggleNewsOneFavourite(guide, 2); // the guide counted no favourite
            // Preferences (premium: the app's trial) restores the backup.
            app.auth.SubscriptionManager.getInstance(guide.requireContext()).activateTrial();
            // Settings is opened as its own activity, and the Preferences menu entry is clicked so
            // that the preferences fragment is attached under its tag.
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            settings.findViewForMenuId(R.id.nav_preferences).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            ((PreferencesFragment) settings.getSupportFragmentManager().findFragmentByTag("preferences")).importBackup(android.net.Uri.fromFile(backup));
            // The restore runs asynchronously. The test waits up to 10000 ms until the latest
            // toast reads "Backup restored".
            StandInPlaylistLoader.settle(10000, () -> "Backup restored".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

            // A guide opened after the restore must show Favourites first with a count of 1, which
            // comes from the backup's data since the favourite had been removed.
            androidx.recyclerview.widget.RecyclerView groups = openLiveTv().getRecyclerViewChannelGroups();
            groups.measure(1000, 1000);
            groups.layout(0, 0, 1000, 1000);
            android.view.View favourites = groups.findViewHolderForAdapterPosition(0).itemView;
            assertEquals(guide.getString(R.string.favoris), ((android.widget.TextView) favourites.findViewById(R.id.tvGroupName)).getText().toString());
            assertEquals("1", ((android.widget.TextView) favourites.findViewById(R.id.tvGroupCount)).getText().toString());
        } finally {
            server.stop();
        }
    }

    /** On a second playlist of the profile (its ids differ: user 1, playlist 2), News One's popup adds the favourite, then offers and does its removal. */
    @Test
    public void aFavouriteAddedOnASecondPlaylistIsRemovedFromThePopup() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            importXtreamAccount(server);
            app.auth.SessionManager session = app.auth.SessionManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
            long userId = session.getActiveUserId();
            // Importing again with the profile's id adds a second playlist to the same user, and
            // that playlist is made the active one before the guide opens.
            session.setActiveUserAndPlaylist(userId, importXtreamAccount(server, userId));
            app.ui.GroupCountCache.INSTANCE.invalidate(); // process-wide: counts of an earlier test's app go
            EpgFragment guide = openLiveTv();
            // The second playlist's id must differ from the user id, so code that mixes the two
            // ids up would act on the wrong playlist.
            assertTrue(guide.playlistId != userId);
            // Add gives three groups and removal gives two. Each toggle also checks that the
            // popup's label offered the matching action.
            toggleNewsOneFavourite(guide, 3);
            toggleNewsOneFavourite(guide, 2);
        } finally {
            server.stop();
        }
    }

    /** A live custom group belongs to the profile (made as the custom groups' screen makes it): on the profile's second playlist the guide lists it and counts and lists only News One added there, not the first playlist's. */
    @Test
    public void aLiveCustomGroupListsAndCountsTheActivePlaylistsEntriesOnly() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        // A separate single-thread executor runs the group DAO calls off the main thread. It is
        // shut down in the finally block.
        java.util.concurrent.ExecutorService io = java.util.concurrent.Executors.newSingleThreadExecutor();
        app.dao.SerieDaoImpl groups = new app.dao.SerieDaoImpl(AppDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication()));
        // -1 marks that no group has been created yet, so cleanup deletes one only when creation
        // succeeded.
        long evening = -1L;
        try {
            importXtreamAccount(server);
            app.auth.SessionManager session = app.auth.SessionManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
            long userId = session.getActiveUserId(), home = session.getActivePlaylistId();
            // The custom group Evening is created for the user with type LIVE while the first
            // playlist is still active.
            evening = io.submit(() -> groups.createGroup(userId, "LIVE", "Evening").id).get(5, TimeUnit.SECONDS);
            // The ids are copied into final locals so the lambdas below can capture them. The
            // second import adds another playlist to the same user.
            long group = evening, backup = importXtreamAccount(server, userId);
            session.setActiveUserAndPlaylist(userId, backup);
            io.submit(() -> {
                // News One is added to the group on both playlists, so the group holds two entries
                // while the test expects a count of one.
                for (long playlist : new long[]{home, backup}) {
                    for (ChaineTVEntity channel : groups.getDatabase().getChaineTVDao().getChannels(userId, playlist)) {
                        if ("News One".equals(channel.name)) groups.addToCustomGroup(group, userId, playlist, "LIVE", channel.id);
                    }
                }
            }).get(5, TimeUnit.SECONDS);
            app.ui.GroupCountCache.INSTANCE.invalidate(); // process-wide: counts of an earlier test's app go
            EpgFragment guide = openLiveTv();
            // The custom group must follow the two playlist groups at row 2.
            int row = guide.channelGroupAdapter.indexOfId(evening);
            assertEquals(2, row);
            androidx.recyclerview.widget.RecyclerView rows = guide.getRecyclerViewChannelGroups();
            rows.measure(1000, 1000);
            rows.layout(0, 0, 1000, 1000);
            // The count cell reads 1: only the active playlist's News One entry is counted, not
            // the first playlist's.
            assertEquals("1", ((android.widget.TextView) rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tvGroupCount)).getText().toString());
            // The group is opened through onGroupClicked directly instead of a row click, then
            // settled twice like any group change.
            guide.onGroupClicked(guide.channelGroupAdapter.getGroups().get(row));
            settle(guide);
            settle(guide);
            assertEquals(1, guide.channelList.getAdapter().getCount());
            assertEquals("News One", guide.channelList.getAdapter().getItem(0));
        } finally {
            long group = evening;
            // Deletes the created group on the same executor, waiting up to five seconds, before
            // the executor is shut down.
            if (group != -1L) io.submit(() -> groups.deleteGroup(group)).get(5, TimeUnit.SECONDS);
            io.shutdown();
            server.stop();
        }
    }

    /** An order saved in group management (Settings, shown over the guide) reorders the open guide's groups. */
    @Test
    public void aGroupOrderSavedInGroupManagementReordersTheOpenGuide() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            importXtreamAccount(server);
            app.ui.GroupCountCache.INSTANCE.invalidate(); // process-wide: counts of an earlier test's app go
            EpgFragment guide = openLiveTv();
            assertEquals("News", guide.channelGroupAdapter.getGroups().get(0).originalName);
            // Group management is premium: the profile runs the app's premium trial (not an earlier test's, process-wide).
            java.lang.reflect.Field subscriptions = app.auth.SubscriptionManager.class.getDeclaredField("instance");
            subscriptions.setAccessible(true);
            subscriptions.set(null, null);
            app.auth.SubscriptionManager.getInstance(guide.requireContext()).activateTrial();
            // A bare FragmentActivity hosts the group management fragment. commitNow attaches it
            // at once, so onTabSelected can run right after.
            androidx.fragment.app.FragmentActivity settingsScreen = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
            GroupManagementFragment settings = new GroupManagementFragment();
            settingsScreen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
            settings.onTabSelected(2);
            // Waits up to 10000 ms for the group list fragment to hold the playlist's two groups
            // before sorting.
            StandInPlaylistLoader.settle(10000, () -> settings.groupListFragment.groups.size() == 2);

            // A to Z, then (after the first save's toast) Z to A: Sport first.
            int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
            settings.groupListFragment.alphabeticalSortButton.performClick();
            StandInPlaylistLoader.settle(10000, () -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts);
            // The second click reverses the order, so Sport comes first. The wait is on the open
            // guide's own adapter, which shows the guide picks up the saved order without being
            // reopened.
            settings.groupListFragment.alphabeticalSortButton.performClick();
            StandInPlaylistLoader.settle(10000, () -> "Sport".equals(guide.channelGroupAdapter.getGroups().get(0).originalName));
            assertEquals("Sport", guide.channelGroupAdapter.getGroups().get(0).originalName);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aRemoteKeyMappedInSettingsReachesTheGuide() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            importXtreamAccount(server);
            // Settings ▸ remote mapping gave the Guide key the guide/grid switch.
            org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("IPTVPrefs", 0).edit()
                    .putString("remote_key_GUIDE", "TOGGLE_GUIDE").commit();
            EpgFragment fragment = openLiveTv();
            assertEquals(app.ui.ViewMode.EPG, fragment.viewMode);
            // The key comes in as the remote's keys do: through the focused window's input queue.
            android.view.ViewRootImpl window = fragment.requireActivity().getWindow().getDecorView().getViewRootImpl();
            // The view root is given window focus first, so the key event goes through the
            // window's normal input path rather than a direct view call.
            window.windowFocusChanged(true);
            window.dispatchInputEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_GUIDE));
            // The key's handling is given a second of looper time before the mode is checked.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            assertEquals(app.ui.ViewMode.GRID, fragment.viewMode);
        } finally {
            server.stop();
        }
    }

    @Test
    public void sideMenuFilmsAndSettingsOpenTheirScreens() throws Exception {
        IptvStandInServer server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        try {
            importXtreamAccount(server);
            EpgFragment fragment = openLiveTv();
            org.robolectric.shadows.ShadowActivity shadow = shadowOf(fragment.requireActivity());
            // The films entry of the side menu must start FilmsActivity.
            fragment.requireView().findViewById(R.id.menuFilmsClickable).performClick();
            assertEquals(FilmsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
            // settings: the preview stops, the menu row is remembered for the focus on return
            fragment.requireView().findViewById(R.id.menuSettingsClickable).performClick();
            assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
            // After the settings entry is clicked, the guide's preview player must be released and
            // set to null.
            assertEquals(null, fragment.previewPlayer);
            assertEquals(R.id.menuSettingsClickable, fragment.menuAnimationDuration);
        } finally {
            server.stop();
        }
    }

    /**
     * Each call builds a new MainActivity2 on the epg screen and settles it twice. Earlier guides
     * are not finished here but stay open until the screens are ended after the test.
     */
    private static EpgFragment openLiveTv() throws Exception {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class,
                new Intent().putExtra("navigateTo", "epg")).setup().get();
        EpgFragment fragment = (EpgFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        settle(fragment);
        settle(fragment);
        return fragment;
    }

    /** News One's popup (the guide's first channel) switches its favourite; the group list then has groupsAfter rows. */
    private static void toggleNewsOneFavourite(EpgFragment fragment, int groupsAfter) throws Exception {
        android.view.View row = fragment.channelList.getAdapter().getView(0, null, fragment.channelList);
        fragment.channelList.getOnItemLongClickListener().onItemLongClick(fragment.channelList, row, 0, 0);
        settle(fragment);
        // The popup offers what its click does: the favourite's addition brings the Favourites group, its removal takes it away.
        assertEquals(fragment.getString(groupsAfter == 3 ? R.string.tooltip_add_favorite : R.string.tooltip_remove_favorite),
                ((android.widget.TextView) fragment.contextMenuPopup.getContentView().findViewById(R.id.tvFavoriteOption)).getText().toString());
        fragment.contextMenuPopup.getContentView().findViewById(R.id.llFavoriteOption).performClick();
        // Waits up to 10000 ms for the group count to reach groupsAfter, then asserts it, so a
        // timeout fails with the actual count.
        StandInPlaylistLoader.settle(10000, () -> fragment.channelGroupAdapter.getItemCount() == groupsAfter);
        assertEquals(groupsAfter, fragment.channelGroupAdapter.getItemCount());
    }

    private static void settle(EpgFragment fragment) throws Exception {
        // get blocks until the executor reaches the empty task, up to five seconds. Idling the
        // main looper afterwards runs the callbacks that background work posted.
        fragment.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The account is added the way the loading screen does it; the import leaves an active session. */
    private static void importXtreamAccount(IptvStandInServer server) throws Exception {
        // -1L stands for no profile: the overload then clears the session, so the import makes its
        // own.
        importXtreamAccount(server, -1L);
    }

    /** With a profile's id, the account is added to that profile again (playlist management's "+"); returns the new playlist's id. */
    private static long importXtreamAccount(IptvStandInServer server, long userId) throws Exception {
        M3ULoadingActivity loading = Robolectric.buildActivity(M3ULoadingActivity.class).setup().get();
        // The loading activity sets its database asynchronously, so this polls up to 200 times, 25
        // ms apart, for about five seconds, until the field is set.
        for (int i = 0; i < 200 && loading.database == null; i++) {
            Thread.sleep(25);
        }
        if (userId == -1L) loading.userSession.clearSession();
        // The M3U URL is built from the server's base URL and the credentials. The same server URL
        // and credentials are passed again for the Xtream side, with userId choosing the profile.
        loading.startLoading(UrlValidationUtils.buildM3uUrl(server.baseUrl(), "demo", "secret"), "Demo", "id",
                server.baseUrl(), "demo", "secret", userId);
        PlaylistLoadTask task = loading.loadTask;
        // Polls up to 400 times, 25 ms apart, until the AsyncTask reports FINISHED, idling the
        // main looper each round so its main-thread steps can run.
        for (int i = 0; i < 400 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog summary = ShadowDialog.getLatestDialog();
            // A showing dialog is dismissed only while the task's contentLatch count is still
            // above zero, so the load can go on past the summary.
            if (summary != null && summary.isShowing() && task.contentLatch.getCount() > 0) {
                summary.dismiss();
            }
            Thread.sleep(25);
        }
        // The task must have finished within the polling limit and loaded at least one channel.
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        assertTrue(task.channelCount > 0);
        // The new playlist's id is returned; the two-parameter overload's callers pass it to
        // setActiveUserAndPlaylist.
        return task.currentPlaylistId;
    }
}
