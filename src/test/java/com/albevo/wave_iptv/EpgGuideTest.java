/*
 * Drives the app's live TV guide (EpgFragment inside MainActivity2) under Robolectric against an
 * account imported from a local IptvStandInServer whose XMLTV guide is generated around the
 * current time. importAccountOnce starts the server, imports the account through
 * M3ULoadingActivity, runs the EPG update step once and records which database instance received
 * it. openGuide then launches the activity on the guide and drains its background work. The
 * account lives in the app's database singleton across tests, so each test that adds favourites,
 * locks, groups, mappings, prefs or epg rows restores them in a finally block. Waiting is done by
 * awaiting an empty task on a screen's executor and then idling the main looper, repeated because
 * each step can queue more.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListAdapter;

import com.apollogroup.tvplayer.R;

import app.auth.SessionManager;
import app.ui.PlaylistLoadTask;
import app.util.DateFormatter;
import app.util.UrlValidationUtils;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.iptv.IptvStandInServer;

/** The guide of MainActivity2 shows the programmes the update imported from the account's xmltv.php. */
@RunWith(RobolectricTestRunner.class)
public class EpgGuideTest {

    @org.junit.After
    public void endScreens() throws Exception {
        // Runs after every test, so screens a test opened do not carry over into the next one.
        StandInPlaylistLoader.endScreens();
    }
    /**
     * The provider and the imported account live as long as the app's database singleton (the
     * sandbox's statics): the account is added once, later tests only make it active again.
     */
    static IptvStandInServer server;
    /**
     * Initialisers run in textual order, so this captures the real default zone before the static
     * block below replaces it; systemZone puts it back after the class.
     */
    static final TimeZone ZONE = TimeZone.getDefault();
    static {
        // Runs before the fields below it are initialised, so ENDED's "yesterday at noon" is
        // computed in the noon zone, not the machine's own zone.
        noonZone();
    }

    /** The guide shows the local day: in a zone where it is about noon now, now, an hour on and yesterday fall where the tests look, whatever the hour
     *  (at most GMT+11, so that the guide's zone set an hour ahead stays within the settings' ±12 h). */
    @org.junit.Before
    public void noonZoneEachTest() {
        // Re-applied before each test because the UTC hour may have moved on since class loading,
        // which would shift local "now" away from noon.
        noonZone();
        // The guide's opened locked groups (ActionConfirmListener 0, EpisodeDaoImpl's pendingIds) are the process's: an earlier test's unlock goes.
        app.auth.EpisodeDaoImpl.INSTANCE = null;
    }

    static void noonZone() {
        // Offset is 12 minus the UTC hour, capped at +11: at 03:xx UTC it gives GMT+9 (local
        // 12:xx), at 20:xx UTC GMT-8 (local 12:xx), and at 00:xx UTC the raw +12 is capped to
        // GMT+11 (local 11:xx); %+d always writes the sign, so 12:xx UTC gives GMT+0.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", Math.min(11, 12 - java.time.LocalTime.now(java.time.ZoneOffset.UTC).getHour()))));
    }

    @org.junit.AfterClass
    public static void systemZone() {
        // Restores the zone captured at class load, so later test classes in the same JVM see the
        // machine's zone.
        TimeZone.setDefault(ZONE);
    }
    /**
     * -1 until importAccountOnce has imported the account; afterwards it holds the active user and
     * playlist read from SessionManager, reused by every later test.
     */
    static long userId = -1L;
    static long playlistId = -1L;
    /**
     * The AppDatabase instance the account was imported into, compared by identity with the
     * current singleton to detect that a fresh app replaced the database.
     */
    static Object importedInto;
    /**
     * Taken once at class load; every generated programme time and the grid test's restore of the
     * epg rows are computed from this same instant.
     */
    static final long NOW = System.currentTimeMillis();
    /** Yesterday at noon: the ended programmes start then, a day the guide of today never shows. */
    static final long ENDED = java.time.LocalDate.now().minusDays(1).atTime(12, 0).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();

    @Test
    public void theGuideShowsTheXmltvProgrammesOfTheFirstChannel() throws Exception {
        // Opens the guide on the first group; the first channel's programmes for today are loaded
        // before the assertions run.
        EpgFragment fragment = openGuide();

        assertEquals("News One", fragment.channels.get(0).name);
        ListAdapter shown = fragment.programList.getAdapter();
        // Today's programmes of News One are Live News and Evening News; the yesterday rows are
        // not on this day, so exactly two items appear.
        assertEquals(2, shown.getCount());
        // The adapter's items compare equal to the programme titles, in start order.
        assertEquals("Live News", shown.getItem(0));
        assertEquals("Evening News", shown.getItem(1));
        // The line under the preview names the channel, its bar the progress of the programme on air (half way).
        assertEquals("News One", ((android.widget.TextView) fragment.requireView().findViewById(R.id.programguide_detail_title)).getText().toString());
        int progress = ((android.widget.ProgressBar) fragment.requireView().findViewById(R.id.programguide_detail_progress)).getProgress();
        // Live News runs from NOW minus 30 min to NOW plus 30 min, so at NOW the bar is at 50;
        // each minute past NOW moves it by about 1.7, and the 45 to 55 window allows for the time
        // elapsed since class load.
        assertTrue(progress >= 45 && progress <= 55);
    }

    /** The grid's card names its channel's programme on air, and the next one once it ended (the guide's minute refresh). */
    @Test
    public void theGridsCardNamesTheProgrammeOnAir() throws Exception {
        EpgFragment fragment = openGuide();
        // After the click, a second of looper time and an executor drain let whatever the click
        // posted finish before the grid is read.
        fragment.rightButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Awaiting an empty task with a 5 s cap is used as a barrier for work queued earlier on
        // the fragment's executor; the idle that follows runs the UI updates that work posted.
        fragment.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView grid = fragment.gridRecyclerView;
        // RecyclerView creates view holders only during layout, so the grid is measured and laid
        // out before findViewHolderForAdapterPosition, which would otherwise return null.
        grid.measure(1000, 1000);
        grid.layout(0, 0, 1000, 1000);
        android.view.View card = grid.findViewHolderForAdapterPosition(0).itemView;
        // Card 0 is News One's, and Live News is on air at this moment.
        assertEquals("Live News", ((android.widget.TextView) card.findViewById(R.id.grid_channel_program)).getText().toString());

        // Live News ends and Evening News starts (now, in the guide's times): the guide's minute refresh reads the card again.
        SimpleDateFormat xmltv = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        xmltv.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Direct SQL on the open helper changes the imported rows without going through the update
        // engine.
        androidx.sqlite.db.SupportSQLiteDatabase db = AppDatabase.getInstance(fragment.requireContext()).getOpenHelper().getWritableDatabase();
        // Writes run on their own thread and are awaited, keeping database work off the main
        // looper the test is driving.
        java.util.concurrent.ExecutorService io = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            String now = xmltv.format(new Date());
            // A single UPDATE with CASE sets Live News's stop and Evening News's start to the same
            // instant and leaves every other row's values untouched, so one programme ends exactly
            // as the next begins.
            io.submit(() -> db.execSQL("UPDATE epg SET stop = CASE title WHEN 'Live News' THEN ? ELSE stop END, start = CASE title WHEN 'Evening News' THEN ? ELSE start END",
                    new Object[] {now, now})).get(5, TimeUnit.SECONDS);
            // Advancing the main looper by a full minute lets the guide's minute refresh fire; the
            // drain and idle after it complete the reload it triggers.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
            fragment.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            // A fresh layout rebinds the card, so the holder fetched next shows the refreshed
            // text.
            grid.layout(0, 0, 1000, 1000);
            card = grid.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("Evening News", ((android.widget.TextView) card.findViewById(R.id.grid_channel_program)).getText().toString());
        } finally {
            // Restores NOW plus 30 min and NOW plus 60 min, the values dataWithGuideAroundNow
            // wrote, so later tests sharing the epg table see the original guide even if the
            // assertion failed.
            io.submit(() -> db.execSQL("UPDATE epg SET stop = CASE title WHEN 'Live News' THEN ? ELSE stop END, start = CASE title WHEN 'Evening News' THEN ? ELSE start END",
                    new Object[] {xmltv.format(new Date(NOW + 1800_000L)), xmltv.format(new Date(NOW + 3600_000L))})).get(5, TimeUnit.SECONDS);
            // Shut down after the restore, which is awaited first.
            io.shutdown();
        }
    }

    @Test
    public void theProgrammePopupStoresALiveReminderForTheProgrammeToCome() throws Exception {
        EpgFragment fragment = openGuide();
        // The list may not have created a child view for position 1; the list itself is passed as
        // the row view then, and the listener still gets position 1.
        android.view.View row = fragment.programList.getChildAt(1) != null ? fragment.programList.getChildAt(1) : fragment.programList;

        // Position 1 is Evening News, the programme still to come, so the popup offers a reminder
        // for it.
        fragment.programList.getOnItemLongClickListener().onItemLongClick(fragment.programList, row, 1, 1L);
        fragment.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        fragment.contextMenuPopup.getContentView().findViewById(R.id.llReminderOption).performClick();

        long userId = SessionManager.getInstance(fragment.requireContext()).getActiveUserId();
        // The reminder is looked up by user and by the programme's start in milliseconds, parsed
        // from the stored XMLTV string the same way the guide holds it.
        long start = DateFormatter.toMillis(fragment.programs.get(1).start);
        java.util.concurrent.ExecutorService reader = java.util.concurrent.Executors.newSingleThreadExecutor();
        com.albevo.wave_iptv.entity.ReminderEntity reminder = null;
        // Polls up to 50 times at 100 ms, about 5 s, because the reminder is saved asynchronously;
        // if it never appears, reminder stays null and the next line fails with a
        // NullPointerException.
        for (int i = 0; i < 50 && reminder == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // The DAO read runs on a separate thread, and the looper is idled between reads so
            // main-thread steps of the save can proceed.
            reminder = reader.submit(() -> fragment.reminderDao.findReminderAt(userId, start)).get();
        }
        assertEquals("Evening News", reminder.title);
        assertEquals("LIVE", reminder.contentType);
        assertEquals(fragment.channels.get(0).id, reminder.channelId);
    }

    @Test
    public void thePopupsManualEpgOptionOpensTheAssignmentEditorOnTheChannel() throws Exception {
        EpgFragment fragment = openGuide();
        // Registers the account's xmltv.php as the playlist's EPG source before the popup is used,
        // so the editor has source data to list.
        saveTheAccountsGuideAsSource(fragment);
        // Long-click on position 0, Live News; the whole list is passed as the row view.
        fragment.programList.getOnItemLongClickListener().onItemLongClick(fragment.programList, fragment.programList, 0, 0L);
        fragment.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        fragment.contextMenuPopup.getContentView().findViewById(R.id.llManualEpgAssignmentOption).performClick();
        Intent open = null;
        // Robolectric records startActivity without launching anything; the loop polls up to 50
        // times at 50 ms for the recorded Intent.
        for (int i = 0; i < 50 && open == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            open = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        }

        // The recorded Intent is used to build the assignment activity by hand, so it receives the
        // extras the guide put in.
        EpgChannelAssignmentActivity assignment = Robolectric.buildActivity(EpgChannelAssignmentActivity.class, open).setup().get();
        EpgChannelAssignmentEditorFragment editor = (EpgChannelAssignmentEditorFragment) assignment.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentChannelAssignmentContainer);
        // The editor loads its channel on its own executor; one drain and idle make the name and
        // tvg-id views filled.
        editor.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("News One", editor.channelNameView.getText().toString());
        // Checked with contains, so extra text around the guide channel id in that view does not
        // matter.
        assertTrue(editor.tvgIdView.getText().toString().contains("news1.tv"));
        assertEquals(1, editor.sourceMappingsContainer.getChildCount());

        // "All channels": the assignment list's rows; a row opens its channel's editor, Back returns.
        editor.requireView().findViewById(R.id.btnEditorOpenGeneralList).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EpgChannelAssignmentListFragment list = (EpgChannelAssignmentListFragment) assignment.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentChannelAssignmentContainer);
        // laidOut drains the list's loading and lays it out, so row 0 has a holder.
        androidx.recyclerview.widget.RecyclerView rows = laidOut(list.executor, list.channelList);
        android.view.View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("News One", ((android.widget.TextView) row.findViewById(R.id.tvAssignmentChannelName)).getText().toString());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A row click replaces the container's fragment again; the previous editor reference is
        // stale.
        editor = (EpgChannelAssignmentEditorFragment) assignment.getSupportFragmentManager().findFragmentById(R.id.fragmentChannelAssignmentContainer);
        settle(editor);
        assertEquals("News One", editor.channelNameView.getText().toString());
        // Back returns to the list fragment, which is read again from the container below.
        assignment.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // The group's automatic assignment: a proposal row per channel of the group.
        list = (EpgChannelAssignmentListFragment) assignment.getSupportFragmentManager().findFragmentById(R.id.fragmentChannelAssignmentContainer);
        laidOut(list.executor, list.channelList);
        // The auto-assign button opens the group's proposal screen in the same container.
        list.autoAssignButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EpgChannelAssignmentGroupAutoFragment group = (EpgChannelAssignmentGroupAutoFragment) assignment.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentChannelAssignmentContainer);
        rows = laidOut(group.executor, group.recyclerView);
        assertEquals("News One", ((android.widget.TextView) rows.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tvProposalChannelName)).getText().toString());
    }

    /** Lets a screen's executor and the UI steps it posts run, then lays its list out on a TV screen. */
    static androidx.recyclerview.widget.RecyclerView laidOut(java.util.concurrent.ExecutorService executor, androidx.recyclerview.widget.RecyclerView list) throws Exception {
        // Three rounds, because a background result can post UI work that submits more background
        // work, which in turn posts again.
        for (int i = 0; i < 3; i++) {
            executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // EXACTLY specs of 1920 by 1080 give the list a full TV-sized viewport, so the first
        // positions get laid-out holders.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1920, 1080);
        return list;
    }

    @Test
    public void aManualEpgAssignmentGivesTheChannelTheProgrammesOfItsGuideChannel() throws Exception {
        EpgFragment fragment = openGuide();
        saveTheAccountsGuideAsSource(fragment);
        ChaineTVEntity sport = null;
        // Scans the playlist's channels on the fragment's executor; if Sport One is absent, sport
        // stays null and sport.id throws.
        for (ChaineTVEntity channel : fragment.backgroundExecutor.submit(() -> fragment.channelDao.getChannels(userId, playlistId)).get(5, TimeUnit.SECONDS)) {
            if ("Sport One".equals(channel.name)) sport = channel;
        }
        int sportId = sport.id;
        // The guide shows the Sport group, its channel without programmes of its own.
        fragment.selectedGroupId = sport.groupId;
        // Sets the selected group directly and reloads, reaching the Sport group without clicking
        // the group list.
        fragment.loadChannels();
        Intent open = new Intent(fragment.requireContext(), EpgChannelAssignmentActivity.class)
                .putExtra("extra_user_id", userId).putExtra("extra_playlist_id", playlistId)
                .putExtra("extra_target_local_channel_id", sportId).putExtra("extra_auto_open_editor", true);
        EpgChannelAssignmentActivity assignment = Robolectric.buildActivity(EpgChannelAssignmentActivity.class, open).setup().get();
        EpgChannelAssignmentEditorFragment editor = (EpgChannelAssignmentEditorFragment) assignment.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentChannelAssignmentContainer);
        settle(editor);

        // The user looks for the guide channel and applies the proposal found.
        editor.searchToggle.performClick();
        editor.candidateSearchInput.setText("news1.tv");
        editor.autoSearchButton.performClick();
        settle(editor);
        // Settled twice, since the search result can start further loading; each settle is itself
        // three rounds.
        settle(editor);
        android.view.ViewGroup proposal = (android.view.ViewGroup) editor.autoCandidatesContainer.getChildAt(0);
        // The proposal card's last child is its row of buttons, and that row's first child is
        // Apply.
        android.view.ViewGroup buttons = (android.view.ViewGroup) proposal.getChildAt(proposal.getChildCount() - 1);
        // The remote moves the focus from the search field down to Apply: the field lets it go.
        editor.candidateSearchInput.requestFocusFromTouch();
        buttons.getChildAt(0).requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(buttons.getChildAt(0).isFocused());
        buttons.getChildAt(0).performClick();
        settle(editor);
        // The activity flags its result so the caller can treat the playlist as changed after a
        // mapping was applied.
        assertTrue("the assignment screen returns the playlist as changed", assignment.returnPlaylistResult);

        // Read on a fresh thread, away from the main looper; exactly one mapping to news1.tv is
        // expected for Sport One.
        java.util.List<com.albevo.wave_iptv.entity.EpgManualChannelMapEntity> mappings = java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> AppDatabase.getInstance(fragment.requireContext()).getEpgManualChannelMapDao()
                        .getMappingsByType(sportId, userId, playlistId)).get(5, TimeUnit.SECONDS);
        assertEquals(1, mappings.size());
        assertEquals("news1.tv", mappings.get(0).sourceChannelId);
        // The editor's ACTION_EPG_UPDATED refreshes the open guide: Sport One stays selected and gets news1.tv's programmes.
        for (int i = 0; i < 3; i++) {
            fragment.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Sport One", fragment.currentChannel.name);
        ListAdapter shown = fragment.programList.getAdapter();
        // Sport One now shows news1.tv's two programmes of today, the same two News One shows.
        assertEquals(2, shown.getCount());
        assertEquals("Live News", shown.getItem(0));

        // Assigned again, to sport1.tv (nothing on today): the save replaces the first mapping, news1.tv's programmes go.
        editor = (EpgChannelAssignmentEditorFragment) Robolectric.buildActivity(EpgChannelAssignmentActivity.class, open).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.fragmentChannelAssignmentContainer);
        settle(editor);
        editor.searchToggle.performClick();
        editor.candidateSearchInput.setText("sport1.tv");
        editor.autoSearchButton.performClick();
        settle(editor);
        settle(editor);
        // Its proposal names the channels that carry sport1.tv: Sport One HD too.
        android.view.ViewGroup card = (android.view.ViewGroup) editor.autoCandidatesContainer.getChildAt(0);
        // The second-to-last child of the card lists every playlist channel whose guide id is
        // sport1.tv, here two.
        assertEquals("Channels with this ID: Sport One, Sport One HD", ((android.widget.TextView) card.getChildAt(card.getChildCount() - 2)).getText().toString());
        mappings = java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> AppDatabase.getInstance(fragment.requireContext())
                .getEpgManualChannelMapDao().getMappingsByType(sportId, userId, playlistId)).get(5, TimeUnit.SECONDS);
        // Still one mapping after the second save: the new mapping replaced the first instead of
        // adding to it.
        assertEquals(1, mappings.size());
        assertEquals("sport1.tv", mappings.get(0).sourceChannelId);
        for (int i = 0; i < 3; i++) {
            fragment.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // sport1.tv has only Early Match, which ended yesterday, so today's list shows the
        // placeholder row.
        assertEquals(fragment.getString(R.string.programguide_title_no_program), fragment.programList.getAdapter().getItem(0));
        // Removes Sport One's mapping so later tests see it unmapped.
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> AppDatabase.getInstance(fragment.requireContext())
                .getEpgManualChannelMapDao().deleteMapping(sportId, userId, playlistId)).get(5, TimeUnit.SECONDS);
    }

    /** The player's favourites cleared (Clear all, confirmed): the guide below no longer lists its Favourites group. */
    @Test
    public void clearingThePlayersFavouritesTakesTheGuidesFavouritesGroupAway() throws Exception {
        EpgFragment guide = openGuide();
        ChaineTVEntity news = guide.channels.get(0);
        // Opens the channel popup for News One, anchored on the channel list.
        guide.showOptions(news, null, guide.channelList);
        StandInPlaylistLoader.settle(5000, () -> guide.contextMenuPopup != null);
        guide.contextMenuPopup.getContentView().findViewById(R.id.llFavoriteOption).performClick();
        // Making News One a favourite adds a Favourites row to the group list, taking the count
        // from two to three.
        StandInPlaylistLoader.settle(10000, () -> guide.channelGroupAdapter.getItemCount() == 3);
        // The player is built with the same extras the guide passes, for News One of the imported
        // account.
        VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, new Intent(guide.requireContext(), VideoPlayerActivity_TV.class)
                .putExtra("videoUrl", news.getUrl()).putExtra("channelId", String.valueOf(news.id)).putExtra("channelName", news.name)
                .putExtra("userId", userId).putExtra("playlistId", playlistId)).setup().get();
        player.favoritesHost.onClearFavoritesClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StandInPlaylistLoader.settle(10000, () -> guide.channelGroupAdapter.getItemCount() == 2);
        // Back to two groups with News first, so it is Favourites that disappeared, not another
        // group.
        assertEquals("News", guide.channelGroupAdapter.getGroups().get(0).originalName);
    }

    /**
     * The group counts follow changes made elsewhere: with News One and Sport One favourites, News One added to a live
     * custom group through the popup counts there at once, and News One removed in the live player's favourites leaves Favourites at 1.
     */
    @Test
    public void theGroupCountsFollowAnAddToGroupAndAFavouriteRemovedInThePlayer() throws Exception {
        // The account is imported without opening a guide, so favourites inserted below already
        // count when the guide first loads.
        importAccountOnce();
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        app.dao.SerieDaoImpl groups = new app.dao.SerieDaoImpl(db);
        java.util.concurrent.ExecutorService io = java.util.concurrent.Executors.newSingleThreadExecutor();
        // Only the new group's id is kept; it is needed for the cleanup in finally.
        long evening = io.submit(() -> groups.createGroup(userId, "LIVE", "Evening").id).get(5, TimeUnit.SECONDS);
        // Saved so the finally block can restore the group the guide reopens on; opening groups
        // here changes it.
        long lastGroup = SessionManager.getInstance(RuntimeEnvironment.getApplication()).getLastLiveGroupId(playlistId);
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity_TV> player = null;
        try {
            ChaineTVEntity news = null;
            for (ChaineTVEntity channel : io.submit(() -> db.getChaineTVDao().getChannels(userId, playlistId)).get(5, TimeUnit.SECONDS)) {
                if ("News One".equals(channel.name) || "Sport One".equals(channel.name)) {
                    // Inserted straight through the DAO for News One and Sport One, giving
                    // Favourites a count of 2 before the guide opens.
                    io.submit(() -> db.getChaineFavoriteDao().insertFavorite(new com.albevo.wave_iptv.entity.ChaineFavoriteEntity(userId, playlistId, channel.id))).get(5, TimeUnit.SECONDS);
                    if ("News One".equals(channel.name)) news = channel;
                }
            }
            EpgFragment guide = openGuide();
            assertEquals("2", groupCount(guide, guide.getString(R.string.favoris)));
            guide.showOptions(news, null, guide.channelList);
            StandInPlaylistLoader.settle(5000, () -> guide.contextMenuPopup != null && guide.contextMenuPopup.isShowing());
            guide.contextMenuPopup.getContentView().findViewById(R.id.llAddToGroupOption).performClick();
            // Picks the first entry of the group chooser, expected to be the Evening group created
            // above.
            shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
            // The count is read from the laid-out group list, so it must change without the guide
            // being reopened.
            StandInPlaylistLoader.settle(5000, () -> "1".equals(groupCount(guide, "Evening")));
            assertEquals("1", groupCount(guide, "Evening"));

            player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, new Intent(guide.requireContext(), VideoPlayerActivity_TV.class)
                    .putExtra("videoUrl", news.getUrl()).putExtra("channelId", String.valueOf(news.id)).putExtra("channelName", news.name)
                    .putExtra("userId", userId).putExtra("playlistId", playlistId)).setup();
            // Removes News One in the player, a separate screen; the guide must notice the change
            // on its own.
            player.get().favoritesHost.removeFavorite(news, 1);
            StandInPlaylistLoader.settle(10000, () -> "1".equals(groupCount(guide, guide.getString(R.string.favoris))));
            assertEquals("1", groupCount(guide, guide.getString(R.string.favoris)));
        } finally {
            // Drives the player through pause, stop and destroy so it does not outlive the test.
            if (player != null) player.pause().stop().destroy();
            SessionManager.getInstance(RuntimeEnvironment.getApplication()).saveLastLiveGroupId(playlistId, lastGroup);
            io.submit(() -> {
                groups.deleteGroup(evening);
                // Removes every favourite of the account, including Sport One, leaving the shared
                // account without favourites.
                for (Object favourite : db.getChaineFavoriteDao().getFavoriteChannels(userId, playlistId)) {
                    db.getChaineFavoriteDao().removeFavorite(((ChaineTVEntity) favourite).id, userId, playlistId);
                }
            }).get(5, TimeUnit.SECONDS);
            io.shutdown();
        }
    }

    /** The count on the group list's row of the group named name (null when no row names it). */
    static String groupCount(EpgFragment guide, String name) {
        // Measured and laid out first so the rows exist as children; only rows laid out in the
        // 1000 by 1000 area are scanned.
        androidx.recyclerview.widget.RecyclerView rows = guide.getRecyclerViewChannelGroups();
        rows.measure(1000, 1000);
        rows.layout(0, 0, 1000, 1000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.view.View row = rows.getChildAt(i);
            // Names are trimmed before comparison; the count is returned exactly as displayed, so
            // callers compare text such as "2".
            if (name.equals(((android.widget.TextView) row.findViewById(R.id.tvGroupName)).getText().toString().trim())) {
                return ((android.widget.TextView) row.findViewById(R.id.tvGroupCount)).getText().toString();
            }
        }
        return null;
    }

    /** The last favourite removed (the programme's popup) while the guide shows Favourites: the guide moves to a group it lists. */
    @Test
    public void theLastFavouriteRemovedInFavouritesMovesTheGuideToAListedGroup() throws Exception {
        EpgFragment guide = openGuide();
        long lastGroup = SessionManager.getInstance(guide.requireContext()).getLastLiveGroupId(playlistId);
        try {
            // The first toggle makes News One a favourite, which adds the Favourites group.
            toggleFavouriteInProgrammePopup(guide);
            StandInPlaylistLoader.settle(10000, () -> guide.channelGroupAdapter.getItemCount() == 3);
            // Index 0 is the Favourites group once it exists.
            guide.onGroupClicked(guide.channelGroupAdapter.getGroups().get(0));
            StandInPlaylistLoader.settle(5000, () -> guide.isFavoritesMode() && !guide.programs.isEmpty());
            // The second toggle removes the only favourite, leaving Favourites empty while the
            // guide shows it.
            toggleFavouriteInProgrammePopup(guide);
            // Waits until the group list is back to two rows and the guide has left Favourites
            // mode.
            StandInPlaylistLoader.settle(10000, () -> guide.channelGroupAdapter.getItemCount() == 2 && !guide.isFavoritesMode());
            assertEquals("News", guide.currentGroupName);
            assertEquals(false, guide.isFavoritesMode());
        } finally {
            SessionManager.getInstance(guide.requireContext()).saveLastLiveGroupId(playlistId, lastGroup);
        }
    }

    private static void toggleFavouriteInProgrammePopup(EpgFragment guide) throws Exception {
        // Long-clicks position 0 with the list as the row view, then clicks the favourite option
        // once the popup is showing.
        guide.programList.getOnItemLongClickListener().onItemLongClick(guide.programList, guide.programList, 0, 0L);
        StandInPlaylistLoader.settle(5000, () -> guide.contextMenuPopup != null && guide.contextMenuPopup.isShowing());
        guide.contextMenuPopup.getContentView().findViewById(R.id.llFavoriteOption).performClick();
    }

    /** A live custom group made as the custom groups' screen makes it: the channel's popup offers "Add to group", whose pick adds the channel to it as a live entry; the group then lists it. */
    @Test
    public void thePopupsAddToGroupAddsTheChannelToALiveCustomGroup() throws Exception {
        EpgFragment guide = openGuide();
        AppDatabase db = AppDatabase.getInstance(guide.requireContext());
        app.dao.SerieDaoImpl groups = new app.dao.SerieDaoImpl(db);
        java.util.concurrent.ExecutorService io = java.util.concurrent.Executors.newSingleThreadExecutor();
        // The group is created for the LIVE content type, the kind the channel popup's chooser
        // offers.
        com.albevo.wave_iptv.entity.GroupEntity group = io.submit(() -> groups.createGroup(userId, "LIVE", "Evening")).get(5, TimeUnit.SECONDS);
        long evening = group.id;
        long lastGroup = SessionManager.getInstance(guide.requireContext()).getLastLiveGroupId(playlistId);
        try {
            ChaineTVEntity news = guide.channels.get(0);
            guide.showOptions(news, null, guide.channelList);
            StandInPlaylistLoader.settle(5000, () -> guide.contextMenuPopup != null);
            android.view.View addToGroup = guide.contextMenuPopup.getContentView().findViewById(R.id.llAddToGroupOption);
            // The option must be visible, since a live custom group now exists.
            assertEquals(android.view.View.VISIBLE, addToGroup.getVisibility());
            addToGroup.performClick();
            shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
            // A toast with the group's name is taken as the signal that the add finished.
            StandInPlaylistLoader.settle(5000, () -> "Evening".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
            com.albevo.wave_iptv.entity.CustomGroupEntryEntity entry = io.submit(() -> db.getCustomGroupEntryDao().getEntries(evening).get(0)).get(5, TimeUnit.SECONDS);
            // Type and id are joined so a single assertion checks both fields of the entry.
            assertEquals("LIVE " + news.id, entry.contentType + " " + entry.contentId);
            // Opening the custom group must list exactly the channel that was added.
            guide.onGroupClicked(group);
            guide.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, guide.channels.size());
            assertEquals(news.id, guide.channels.get(0).id);
        } finally {
            SessionManager.getInstance(guide.requireContext()).saveLastLiveGroupId(playlistId, lastGroup);
            io.submit(() -> groups.deleteGroup(evening)).get(5, TimeUnit.SECONDS);
            io.shutdown();
        }
    }

    /** The popup's "Add to group" of a channel already in the group: refused ("Already in this group", as the films screen says), the group lists it once. */
    @Test
    public void thePopupsAddToGroupRefusesAChannelAlreadyInTheGroup() throws Exception {
        EpgFragment guide = openGuide();
        AppDatabase db = AppDatabase.getInstance(guide.requireContext());
        app.dao.SerieDaoImpl groups = new app.dao.SerieDaoImpl(db);
        java.util.concurrent.ExecutorService io = java.util.concurrent.Executors.newSingleThreadExecutor();
        long evening = io.submit(() -> groups.createGroup(userId, "LIVE", "Evening")).get(5, TimeUnit.SECONDS).id;
        try {
            // Two rounds with the same channel: the first add expects the group's name as toast,
            // the second the already-exists message.
            for (String toast : new String[] {"Evening", guide.getString(R.string.custom_groups_toast_content_exists)}) {
                guide.showOptions(guide.channels.get(0), null, guide.channelList);
                StandInPlaylistLoader.settle(5000, () -> guide.contextMenuPopup != null && guide.contextMenuPopup.isShowing());
                guide.contextMenuPopup.getContentView().findViewById(R.id.llAddToGroupOption).performClick();
                shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
                // The lambda reads the loop variable, which is effectively final within each
                // round.
                StandInPlaylistLoader.settle(5000, () -> toast.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
            }
            // Still one entry after two attempts, so the second add wrote nothing.
            assertEquals(1, (int) io.submit(() -> db.getCustomGroupEntryDao().countEntries(evening)).get(5, TimeUnit.SECONDS));
        } finally {
            io.submit(() -> groups.deleteGroup(evening)).get(5, TimeUnit.SECONDS);
            io.shutdown();
        }
    }

    /** A favourite of a locked group (Settings' group lock) asks the group's PIN in Favourites before it previews (its grid card names no programme); a wrong PIN is refused. */
    @Test
    public void aLockedGroupsFavouriteAsksItsPinBeforeItPreviews() throws Exception {
        EpgFragment fragment = openGuide();
        ChaineTVEntity sport = null;
        for (ChaineTVEntity channel : fragment.backgroundExecutor.submit(() -> fragment.channelDao.getChannels(userId, playlistId)).get(5, TimeUnit.SECONDS)) {
            if ("Sport One".equals(channel.name)) sport = channel;
        }
        // Effectively final copy, so the lambdas below can capture it.
        ChaineTVEntity sportOne = sport;
        long lastGroup = SessionManager.getInstance(fragment.requireContext()).getLastLiveGroupId(playlistId);
        AppDatabase database = AppDatabase.getInstance(fragment.requireContext());
        java.util.concurrent.ExecutorService io = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            // In the Sport group, Sport One made a favourite (its popup), Favourites opened; then a parental PIN, and Sport locked behind it.
            fragment.onGroupClicked(fragment.channelGroupAdapter.getGroups().get(1));
            StandInPlaylistLoader.settle(5000, () -> fragment.channels.contains(sportOne));
            fragment.showOptions(sportOne, null, fragment.channelList);
            StandInPlaylistLoader.settle(5000, () -> fragment.contextMenuPopup != null);
            fragment.contextMenuPopup.getContentView().findViewById(R.id.llFavoriteOption).performClick();
            StandInPlaylistLoader.settle(10000, () -> fragment.channelGroupAdapter.getItemCount() == 3);
            // Favourites is opened before the lock exists, so the group remembered for the next
            // guide is Favourites.
            fragment.onGroupClicked(fragment.channelGroupAdapter.getGroups().get(0));
            io.submit(() -> {
                com.albevo.wave_iptv.entity.ParentalCodeEntity code = new com.albevo.wave_iptv.entity.ParentalCodeEntity();
                code.userId = userId;
                code.pinCode = "1234";
                code.isActive = true;
                database.getParentalCodeDao().saveCode(code);
                // The PIN is saved and Sport One's group locked only now, after the first guide
                // already showed the channel.
                database.getGroupLockDao().insertLock(new com.albevo.wave_iptv.entity.GroupLockEntity(userId, playlistId, sportOne.groupId, true));
                // Sport One with a programme on air.
                SimpleDateFormat xmltv = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
                xmltv.setTimeZone(TimeZone.getTimeZone("UTC"));
                // A programme on air from NOW minus 1 h to NOW plus 1 h gives Sport One something
                // its grid card could name if it were not locked.
                database.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO epg (playlistId, channel, title, start, stop) VALUES (?, ?, ?, ?, ?)",
                        new Object[] {playlistId, "sport1.tv", "Replays", xmltv.format(new Date(NOW - 3600_000L)), xmltv.format(new Date(NOW + 3600_000L))});
            }).get(5, TimeUnit.SECONDS);

            // A second guide reopens on the remembered Favourites group, whose first channel is
            // locked, so it asks for the PIN on opening.
            EpgFragment guide = openGuide();
            StandInPlaylistLoader.settle(10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.editTextPin) != null);
            assertEquals(guide.getString(R.string.favoris), guide.currentGroupName);
            assertEquals("Sport One", guide.currentChannel.name);
            // No preview player exists while the PIN has not been given.
            assertEquals(null, guide.previewPlayer);
            // The Favourites grid, its PIN not given: Sport One's card names no programme.
            guide.rightButton.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            guide.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            guide.gridRecyclerView.measure(1000, 1000);
            guide.gridRecyclerView.layout(0, 0, 1000, 1000);
            // The card hides its programme line entirely for the locked channel.
            assertEquals(android.view.View.GONE, guide.gridRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.grid_channel_program).getVisibility());
            guide.rightButton.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            // After the second click and a second of looper time, the latest dialog is the PIN
            // prompt.
            androidx.appcompat.app.AlertDialog pin = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            android.widget.EditText field = pin.findViewById(R.id.editTextPin);
            field.setText("0000");
            pin.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // A wrong PIN sets an error on the field and leaves the dialog open, with still no
            // preview.
            StandInPlaylistLoader.settle(10000, () -> field.getError() != null);
            assertTrue(pin.isShowing());
            assertEquals(null, guide.previewPlayer);
            field.setText("1234");
            pin.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // The right PIN starts the preview and loads the channel's programmes.
            StandInPlaylistLoader.settle(10000, () -> guide.previewPlayer != null && guide.programs.size() > 0);
            assertEquals(sportOne.getUrl(), guide.currentUrl);
            // The group was asked once: no other PIN dialog is left over the preview.
            assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.editTextPin) != null).count());
            // This guide goes with its receivers.
            guide.getParentFragmentManager().beginTransaction().remove(guide).commitNow();
        } finally {
            // The account is shared by this class's tests: favourite, lock and the guide's remembered group go back.
            io.submit(() -> {
                // Favourite, lock and the inserted Replays row are removed on one thread and
                // awaited before the group is restored.
                database.getChaineFavoriteDao().removeFavorite(sportOne.id, userId, playlistId);
                database.getGroupLockDao().deleteLock(playlistId, userId, sportOne.groupId);
                database.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM epg WHERE title = ?", new Object[] {"Replays"});
            }).get(5, TimeUnit.SECONDS);
            SessionManager.getInstance(fragment.requireContext()).saveLastLiveGroupId(playlistId, lastGroup);
        }
    }

    /** Back from a channel's editor that applied a mapping: the assignment list's row counts it. */
    @Test
    public void theAssignmentListCountsTheMappingAppliedInTheEditorOnBack() throws Exception {
        EpgFragment fragment = openGuide();
        saveTheAccountsGuideAsSource(fragment);
        // Stays -1 if no channel is named Sport One.
        int sportId = -1;
        for (ChaineTVEntity channel : fragment.backgroundExecutor.submit(() -> fragment.channelDao.getChannels(userId, playlistId)).get(5, TimeUnit.SECONDS)) {
            if ("Sport One".equals(channel.name)) sportId = channel.id;
        }
        int sport = sportId;
        Intent open = new Intent(fragment.requireContext(), EpgChannelAssignmentActivity.class)
                .putExtra("extra_user_id", userId).putExtra("extra_playlist_id", playlistId);
        EpgChannelAssignmentActivity assignment = Robolectric.buildActivity(EpgChannelAssignmentActivity.class, open).setup().get();
        try {
            EpgChannelAssignmentListFragment list = (EpgChannelAssignmentListFragment) assignment.getSupportFragmentManager()
                    .findFragmentById(R.id.fragmentChannelAssignmentContainer);
            laidOut(list.executor, list.channelList);
            // The list's search finds the channel.
            list.searchToggle.performClick();
            // The search filters the list; laidOut then drains the filtering and lays out the
            // filtered rows.
            list.searchInput.setText("Sport One");
            android.view.View row = laidOut(list.executor, list.channelList).findViewHolderForAdapterPosition(0).itemView;
            assertEquals("Sport One", ((android.widget.TextView) row.findViewById(R.id.tvAssignmentChannelName)).getText().toString());
            // The count label uses the plural for zero and the singular for one, as the later
            // assertion shows.
            assertEquals("0 mappings", ((android.widget.TextView) row.findViewById(R.id.tvAssignmentMappingCount)).getText().toString());
            row.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            EpgChannelAssignmentEditorFragment editor = (EpgChannelAssignmentEditorFragment) assignment.getSupportFragmentManager()
                    .findFragmentById(R.id.fragmentChannelAssignmentContainer);
            settle(editor);
            editor.searchToggle.performClick();
            editor.candidateSearchInput.setText("news1.tv");
            editor.autoSearchButton.performClick();
            settle(editor);
            settle(editor);
            android.view.ViewGroup proposal = (android.view.ViewGroup) editor.autoCandidatesContainer.getChildAt(0);
            android.view.View apply = ((android.view.ViewGroup) proposal.getChildAt(proposal.getChildCount() - 1)).getChildAt(0);
            // The remote moves the focus from the search field down to Apply.
            editor.candidateSearchInput.requestFocusFromTouch();
            // Focus goes from the search field to Apply, as the remote would move it, before Apply
            // is clicked.
            apply.requestFocus();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            apply.performClick();
            settle(editor);
            // Back returns to the list, which must reload its counts to show the new mapping.
            assignment.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();

            list = (EpgChannelAssignmentListFragment) assignment.getSupportFragmentManager().findFragmentById(R.id.fragmentChannelAssignmentContainer);
            row = laidOut(list.executor, list.channelList).findViewHolderForAdapterPosition(0).itemView;
            assertEquals("1 mapping", ((android.widget.TextView) row.findViewById(R.id.tvAssignmentMappingCount)).getText().toString());
        } finally {
            // The account is shared by this class's tests: the mapping goes again.
            java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> AppDatabase.getInstance(fragment.requireContext())
                    .getEpgManualChannelMapDao().deleteMapping(sport, userId, playlistId)).get(5, TimeUnit.SECONDS);
        }
    }

    /** "Automatic search" in a channel's editor applies the best proposal found (the guide channel's name), no Apply pressed. */
    @Test
    public void theEditorsAutomaticSearchAppliesTheBestProposal() throws Exception {
        EpgFragment fragment = openGuide();
        saveTheAccountsGuideAsSource(fragment);
        int sportId = -1;
        for (ChaineTVEntity channel : fragment.backgroundExecutor.submit(() -> fragment.channelDao.getChannels(userId, playlistId)).get(5, TimeUnit.SECONDS)) {
            if ("Sport One".equals(channel.name)) sportId = channel.id;
        }
        int sport = sportId;
        Intent open = new Intent(fragment.requireContext(), EpgChannelAssignmentActivity.class)
                .putExtra("extra_user_id", userId).putExtra("extra_playlist_id", playlistId)
                .putExtra("extra_target_local_channel_id", sport).putExtra("extra_auto_open_editor", true);
        EpgChannelAssignmentActivity assignment = Robolectric.buildActivity(EpgChannelAssignmentActivity.class, open).setup().get();
        EpgChannelAssignmentEditorFragment editor = (EpgChannelAssignmentEditorFragment) assignment.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentChannelAssignmentContainer);
        settle(editor);
        try {
            editor.searchToggle.performClick();
            editor.candidateSearchInput.setText("news1.tv");
            // Pressing the automatic search button is the only action; no Apply is clicked before
            // the mapping is checked.
            editor.autoSearchButton.performClick();
            settle(editor);
            settle(editor);

            java.util.List<com.albevo.wave_iptv.entity.EpgManualChannelMapEntity> mappings = java.util.concurrent.Executors.newSingleThreadExecutor()
                    .submit(() -> AppDatabase.getInstance(fragment.requireContext()).getEpgManualChannelMapDao()
                            .getMappingsByType(sport, userId, playlistId)).get(5, TimeUnit.SECONDS);
            assertEquals(1, mappings.size());
            assertEquals("news1.tv", mappings.get(0).sourceChannelId);
        } finally {
            java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> AppDatabase.getInstance(fragment.requireContext())
                    .getEpgManualChannelMapDao().deleteMapping(sport, userId, playlistId)).get(5, TimeUnit.SECONDS);
        }
    }

    /** OK on the programme on air opens the live player on its channel. */
    @Test
    public void okOnAProgrammeOnAirPlaysItsChannelLive() throws Exception {
        EpgFragment fragment = openGuide();

        // Clicking position 0, Live News on air, starts the live player instead of a replay.
        fragment.programList.performItemClick(fragment.programList.getAdapter().getView(0, null, fragment.programList), 0, 0L);
        fragment.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        Intent player = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity_TV.class.getName(), player.getComponent().getClassName());
        assertEquals(fragment.channels.get(0).getUrl(), player.getStringExtra("videoUrl"));
        // The player gets the channel's own URL and the programme's title as extras.
        assertEquals("Live News", player.getStringExtra("programTitle"));
    }

    @Test
    public void thePopupsDetailsShowTheProgrammesDetails() throws Exception {
        EpgFragment fragment = openGuide();
        // Long-click on position 1, Evening News, whose details are then opened.
        fragment.programList.getOnItemLongClickListener().onItemLongClick(fragment.programList, fragment.programList, 1, 1L);
        fragment.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        fragment.contextMenuPopup.getContentView().findViewById(R.id.llDetailsOption).performClick();
        androidx.fragment.app.DialogFragment details = null;
        // The details dialog is shown asynchronously; up to 100 polls at 20 ms look it up by its
        // tag in the child fragment manager.
        for (int i = 0; i < 100 && details == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            details = (androidx.fragment.app.DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("ProgramDetailsDialog");
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Evening News", ((android.widget.TextView) details.getDialog().findViewById(R.id.tvProgramName)).getText().toString());
    }

    @Test
    public void theGuidesReplayPlaysAnEndedProgrammeOfACatchUpChannelFromItsStart() throws Exception {
        EpgFragment fragment = openGuide();
        ChaineTVEntity sport = null;
        for (ChaineTVEntity channel : fragment.backgroundExecutor.submit(() -> fragment.channelDao.getChannels(userId, playlistId)).get(5, TimeUnit.SECONDS)) {
            if ("Sport One".equals(channel.name)) sport = channel;
        }
        // Sport One (catch-up) on the day of its programme that ended yesterday.
        fragment.selectedGroupId = sport.groupId;
        fragment.loadChannels();
        fragment.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // Requests yesterday's guide, the only day with Sport One's Early Match.
        fragment.requestProgramGuide(java.time.LocalDate.now().minusDays(1));
        for (int i = 0; i < 2; i++) {
            fragment.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long start = DateFormatter.toMillis(fragment.programs.get(0).start);
        long end = DateFormatter.toMillis(fragment.programs.get(0).stop);
        // The programme must already have ended for the replay option to be checked.
        assertTrue(end < System.currentTimeMillis());

        fragment.programList.getOnItemLongClickListener().onItemLongClick(fragment.programList, fragment.programList, 0, 0L);
        fragment.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // The history option must be visible for this ended programme of a catch-up channel.
        android.view.View replay = fragment.contextMenuPopup.getContentView().findViewById(R.id.llHistoryOption);
        assertEquals(android.view.View.VISIBLE, replay.getVisibility());
        replay.performClick();
        fragment.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        Intent player = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        String format = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).format(new Date(start));
        // The expected URL carries the duration in minutes, Early Match's 3600000 ms divided by
        // 60000 giving 60, then the start formatted in the default zone set for this test, then
        // the stream file.
        assertEquals(server.baseUrl() + "/timeshift/demo/secret/" + (end - start) / 60_000L + "/" + format + "/102.ts", player.getStringExtra("videoUrl"));
        // The player also gets the programme's start and end as extras, for the replay's range.
        assertEquals(start, player.getLongExtra("startTime", 0L));
        assertEquals(end, player.getLongExtra("endTime", 0L));
    }

    @Test
    public void theDaySelectorLoadsTheGuideOfThePickedDay() throws Exception {
        EpgFragment fragment = openGuide();

        fragment.requireView().findViewById(R.id.programguide_day_filter).performClick();
        android.widget.ListView days = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The day list's index DAYS_BACK stands for today, so DAYS_BACK minus 2 is two days ago,
        // as the date assertion checks.
        int twoDaysAgo = ProgramGuideFragment.DAYS_BACK - 2;
        days.performItemClick(days.getAdapter().getView(twoDaysAgo, null, days), twoDaysAgo, twoDaysAgo);
        fragment.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(java.time.LocalDate.now().minusDays(2), fragment.selectedDate);
        // The generated guide has rows only for yesterday and today, so two days ago shows the
        // placeholder row.
        assertEquals(fragment.getString(R.string.programguide_title_no_program), fragment.programList.getAdapter().getItem(0));
    }

    @Test
    public void theGuidesProgrammeRowsShowTheirTimesInTheTimeFormatAndEpgTimeZonePrefs() throws Exception {
        // As the settings screen stores them: the 12-hour clock, the guide one hour ahead of the system.
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("IPTVPrefs", 0);
        // Stored as the settings screen writes them: 12-hour format, follow-system off, and the
        // offset one hour above the system's current offset, committed synchronously before the
        // guide reads it.
        prefs.edit().putString("time_format_preference", "12h").putBoolean("epg_timezone_follow_system", false)
                .putInt("epg_timezone_offset_minutes", app.util.EpgTimeZone.currentSystemOffsetMinutes() + 60).commit();
        // This application's prefs, loaded (not left null, for an earlier test's late thread to load its own).
        app.util.EpgTimeZone.prefs = prefs;
        // Loads the values just written into EpgTimeZone's static state before the guide opens.
        app.util.EpgTimeZone.migratePrefs(prefs);
        try {
            EpgFragment fragment = openGuide();

            // Row 1 is Evening News; each row is a TextView holding times and title.
            android.widget.TextView row = (android.widget.TextView) fragment.programList.getAdapter().getView(1, null, fragment.programList);
            SimpleDateFormat twelveHours = new SimpleDateFormat("h:mm a", Locale.getDefault());
            // Times are shifted by 3600000 ms because the guide zone is one hour ahead: Evening
            // News starting at about 13:00 local would be shown near 2:00 PM.
            long start = DateFormatter.toMillis(fragment.programs.get(1).start) + 3600_000L;
            long stop = DateFormatter.toMillis(fragment.programs.get(1).stop) + 3600_000L;
            // Start and stop are joined by " - ", followed by two spaces and the title.
            assertEquals(twelveHours.format(new Date(start)) + " - " + twelveHours.format(new Date(stop)) + "  Evening News", row.getText().toString());
        } finally {
            // Removes the keys and resets the static fields, so later tests follow the system zone
            // again.
            prefs.edit().remove("time_format_preference").remove("epg_timezone_follow_system").remove("epg_timezone_offset_minutes").commit();
            app.util.EpgTimeZone.prefs = null;
            app.util.EpgTimeZone.followSystem = true;
        }
    }

    /** The account's xmltv.php as the playlist's EPG source (what the assignment screens match against). */
    static void saveTheAccountsGuideAsSource(EpgFragment fragment) throws Exception {
        app.lookup.PairingOptions source = new app.lookup.PairingOptions();
        // The account's own xmltv.php on the local server becomes the source the assignment
        // screens match against.
        source.url = server.baseUrl() + "/xmltv.php?username=demo&password=secret";
        source.priority = 1;
        // Saved with priority 1, on a separate thread, and awaited for up to 5 s.
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> new app.lookup.EpgMatchRepository(fragment.requireContext())
                .saveSources(userId, playlistId, new java.util.ArrayList<>(java.util.Arrays.asList(source)), null)).get(5, TimeUnit.SECONDS);
    }

    /** Lets the editor's queued work (executor, then the UI steps it posts) run. */
    static void settle(EpgChannelAssignmentEditorFragment editor) throws Exception {
        // Three rounds, since a result of the editor's executor can post UI work that queues more
        // of it.
        for (int i = 0; i < 3; i++) {
            editor.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A copy of the stand-in's data whose XMLTV guide has one programme on air and one to come (and ended ones yesterday). */
    static File dataWithGuideAroundNow() throws Exception {
        // A temporary copy of stubs/iptv-data, so writing epg.xml never changes the shared files;
        // subdirectories are not copied.
        File dir = Files.createTempDirectory("iptv-data").toFile();
        for (File f : new File("stubs/iptv-data").listFiles()) {
            if (f.isFile()) Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        SimpleDateFormat xmltv = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        xmltv.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Live News runs from NOW minus 30 min to NOW plus 30 min and Evening News from NOW plus 1
        // h to NOW plus 2 h, so one is on air and one is to come; both ended rows start at ENDED
        // and last an hour.
        String guide = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n"
                + " <channel id=\"news1.tv\"><display-name>News One</display-name></channel>\n"
                + programme(xmltv, NOW - 1800_000L, NOW + 1800_000L, "Live News")
                + programme(xmltv, NOW + 3600_000L, NOW + 7200_000L, "Evening News")
                // Ended programmes, on each channel (Sport One may show News One's guide once assigned to it).
                + programme(xmltv, ENDED, ENDED + 3600_000L, "Early News")
                + programme(xmltv, ENDED, ENDED + 3600_000L, "Early Match").replace("news1.tv", "sport1.tv")
                + "</tv>\n";
        // Written after the copy, so it overwrites any epg.xml that came from the stub directory.
        Files.write(new File(dir, "epg.xml").toPath(), guide.getBytes("UTF-8"));
        return dir;
    }

    /**
     * Always writes channel news1.tv; a caller wanting another channel rewrites the returned
     * string.
     */
    private static String programme(SimpleDateFormat f, long start, long stop, String title) {
        return " <programme start=\"" + f.format(new Date(start)) + "\" stop=\"" + f.format(new Date(stop))
                + "\" channel=\"news1.tv\"><title>" + title + "</title></programme>\n";
    }

    /** Adds the account as the loading screen does and runs the update's EPG step (once), then opens MainActivity2 on the guide. */
    static EpgFragment openGuide() throws Exception {
        importAccountOnce();
        // The extras make the activity open on the guide as it would after the loading screen.
        Intent start = new Intent().putExtra("navigateTo", "epg").putExtra("fromSplash", true);
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, start).setup().get();
        // The guide fragment is taken from the activity's main container.
        EpgFragment fragment = (EpgFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Three drains, because channels load first and their programmes load afterwards.
        for (int i = 0; i < 3; i++) {
            fragment.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fragment;
    }

    /** The account with its guide, added once; later calls make it the active session again. */
    static void importAccountOnce() throws Exception {
        // MyApplication's start switches AppCompat to night mode, which recreates the activities that
        // earlier tests of this JVM left behind; their windows are gone, so those recreations fail.
        for (int i = 0; i < 10; i++) {
            // Each idle that throws has still run part of the queue, so retrying, at most ten
            // times, gets past the failing recreations; the loop stops at the first idle that
            // completes.
            try {
                shadowOf(Looper.getMainLooper()).idle();
                break;
            } catch (IllegalStateException staleActivity) {
                // an activity of an earlier test
            }
        }
        // The singleton field is read by reflection, to compare the current database with the one
        // the account went into.
        java.lang.reflect.Field database = AppDatabase.class.getDeclaredField("INSTANCE");
        database.setAccessible(true);
        // A different instance means the app was rebuilt since the import, so the server is
        // stopped and the account imported again.
        if (server != null && database.get(null) != importedInto) {
            // A test that ran meanwhile started from a fresh app: its database lacks the account.
            server.stop();
            server = null;
        }
        if (server == null) {
            // The account goes into a database of this test's app, not one an earlier test opened.
            for (String[] singleton : new String[][] {{"com.albevo.wave_iptv.AppDatabase", "INSTANCE"}, {"app.auth.SessionManager", "instance"}}) {
                java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        if (server == null) {
            // The server is started on the generated data, so the imported guide contains the
            // programmes around NOW.
            IptvStandInServer started = new IptvStandInServer(dataWithGuideAroundNow()).start(0);
            importXtreamAccount(started);
            // Assigned only after the import succeeded; if the import throws, server stays null
            // and the next call imports again.
            server = started;
            // Recorded after the import, as the instance later calls compare against.
            importedInto = database.get(null);
            userId = session.getActiveUserId();
            playlistId = session.getActivePlaylistId();
            // Built for the imported user and playlist, as read from the session just after the
            // import.
            lb.KeyListener engine = new lb.KeyListener(RuntimeEnvironment.getApplication(), userId, playlistId);
            // The update worker runs the engine's EPG step off the main thread.
            java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> engine.runTypeUpdate(nb.GroupRepository.EPG,
                    new nb.UpdateOptions(false, false, false, true, true, false, true), null)).get(30, TimeUnit.SECONDS);
        } else {
            // With the account already imported, only the session is pointed back at it.
            session.setActiveUserAndPlaylist(userId, playlistId);
        }
    }

    private static void importXtreamAccount(IptvStandInServer server) throws Exception {
        M3ULoadingActivity loading = Robolectric.buildActivity(M3ULoadingActivity.class).setup().get();
        // Waits up to 200 times 25 ms, about 5 s, for the loading screen's database field to be
        // set before loading starts.
        for (int i = 0; i < 200 && loading.database == null; i++) {
            Thread.sleep(25);
        }
        // Loads the account's M3U URL, built from the server's base URL and the account's
        // credentials, with the same server details passed separately.
        loading.startLoading(UrlValidationUtils.buildM3uUrl(server.baseUrl(), "demo", "secret"), "Demo", "id",
                server.baseUrl(), "demo", "secret", -1L);
        PlaylistLoadTask task = loading.loadTask;
        // Up to 400 rounds of 25 ms plus idle time; idling the looper lets the AsyncTask's posted
        // steps run.
        for (int i = 0; i < 400 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog summary = ShadowDialog.getLatestDialog();
            // A showing dialog is dismissed only while contentLatch has not counted down, so the
            // load is not left waiting on the summary.
            if (summary != null && summary.isShowing() && task.contentLatch.getCount() > 0) {
                summary.dismiss();
            }
            Thread.sleep(25);
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        // The import must have produced at least one channel, or the guide tests would have
        // nothing to show.
        assertTrue(task.channelCount > 0);
    }

    /** The guide screen's load that found no programme sets its timeline up from no time before 1970. */
    @Test
    public void aGuideLoadWithoutProgrammesKeepsItsTimelineStartPositive() {
        EPGGuideActivity guide = Robolectric.buildActivity(EPGGuideActivity.class).setup().get();
        // Calls onPostExecute directly with an empty map, the result of a load that found no
        // programmes.
        new app.ui.EpgLoadTask2(guide).onPostExecute(new java.util.HashMap<>());
        // The static timeline date must be after 1970, that is a positive epoch time.
        assertTrue(EPGGuideActivity.currentDate.getTime() > 0);
    }
}
