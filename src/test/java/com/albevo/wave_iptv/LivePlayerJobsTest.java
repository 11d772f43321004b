/*
 * Runs the TV live player activity under Robolectric against a local IPTV HTTP server started from
 * files in stubs/iptv-data. storePlaylist clears several static singletons by reflection, then on
 * a single worker thread stores a user, an xtream playlist pointing at the server, one LIVE group
 * and channels 101 and 102, and makes them the session's active user and playlist. Each test then
 * starts the activity through play() with a channel intent and drives it with key events, clicks
 * and looper idling, using settle() to let background and main-thread work catch up. Every built
 * controller is kept in players so stop() can destroy it before the server and worker stop.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.SessionManager;
import app.auth.SubscriptionManager;

import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.ReminderEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.apollogroup.tvplayer.R;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.iptv.IptvStandInServer;

/**
 * In the live player: the stand-in account's two channels (News One 101, Sport One 102
 * with a catch-up archive) stored in one group of the active playlist, played as the live TV
 * screen starts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LivePlayerJobsTest {
    /**
     * The one application context shared by the database, the preferences files, the session and
     * every intent built here.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Database writes and the app's start-screen intent run on this single thread, one job at a
     * time in submission order, each awaited through onWorker.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Started fresh in every storePlaylist on a free port and stopped in stop(); live() and the
     * playlist's serverUrl both come from its baseUrl.
     */
    private IptvStandInServer server;
    @org.junit.Rule
    public final StandInDecoders decoders = new StandInDecoders();
    private AppDatabase db;
    /**
     * These ids are written inside the worker job of storePlaylist and read on the test thread
     * afterwards; waiting on the job's future is what makes those writes visible here.
     */
    private long userId;
    private long playlistId;
    private long groupId;
    /**
     * Every controller built by a test, so stop() can take each one through pause, stop and
     * destroy even when an assertion failed midway.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> players = new java.util.ArrayList<>();

    /**
     * Sets a static field to null by reflection. getDeclaredField only looks at the class itself,
     * so the field must be declared on exactly that type or the setup throws NoSuchFieldException.
     */
    private static void reset(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Waits at most 10 s; a job that throws fails the test with an ExecutionException, and a slow
     * one with a TimeoutException.
     */
    private <T> T onWorker(Callable<T> job) throws Exception {
        return worker.submit(job).get(10, TimeUnit.SECONDS);
    }

    /**
     * For id 101 this gives baseUrl + "/live/demo/secret/101.ts", the same text channel() stores
     * as the row's url, so comparisons against playing() are plain string equality.
     */
    private String live(int id) {
        return server.baseUrl() + "/live/demo/secret/" + id + ".ts";
    }

    @Before
    public void storePlaylist() throws Exception {
        // The singletons are cleared before the server and database are made, so the
        // AppDatabase.getInstance call below and the SessionManager calls at the end run against
        // this test's context.
        reset(SessionManager.class, "instance");
        reset(SubscriptionManager.class, "instance");
        reset(AppDatabase.class, "INSTANCE");
        reset(app.util.MultiTypeHandler.class, "userAgentStore");
        reset(app.util.MultiHelper.class, "instance"); // the player settings of this test's application
        reset(app.ui.ChannelHistoryManager.class, "instance");
        reset(app.ui.ChannelHistoryManager.class, "appContext");
        // The time-zone setup runs before any database or guide work touches dates.
        app.util.TimeZoneGuard.INSTANCE.initThreeTen(ctx);
        // Port 0 lets the system choose a free port, so parallel or back-to-back runs do not
        // collide.
        server = new IptvStandInServer(new File("stubs/iptv-data")).start(0);
        db = AppDatabase.getInstance(ctx);
        // The whole fixture is stored in one worker job, so user, playlist, group and channels
        // exist together before the session points at them; each insert's returned id feeds the
        // next entity.
        onWorker(() -> {
            UserEntity user = new UserEntity();
            user.name = "profil1";
            userId = db.getUserDao().insertUser(user);
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.userOwnerId = userId;
            playlist.name = "Demo";
            playlist.type = "xtream";
            playlist.serverUrl = server.baseUrl();
            playlist.username = "demo";
            playlist.password = "secret";
            playlistId = db.getPlaylistDao().insertPlaylist(playlist);
            com.albevo.wave_iptv.entity.GroupEntity group = new com.albevo.wave_iptv.entity.GroupEntity();
            group.playlistId = playlistId;
            group.userId = userId;
            group.originalName = "News";
            group.type = "LIVE";
            // A visible LIVE group named "News", which is also the currentGroup extra play()
            // sends.
            group.isVisible = true;
            groupId = db.getGroupDao().insertGroup(group);
            // Only Sport One gets tvArchive 1; the Restart button, the catch-up icon and the
            // timeshift tests all rely on News One having none.
            ChaineTVEntity news = channel(101, "News One", "news1.tv", 0);
            ChaineTVEntity sport = channel(102, "Sport One", "sport1.tv", 1);
            db.getChaineTVDao().insertAll(Arrays.asList(news, sport));
            return null;
        });
        // Set only after the worker job has returned, so the session never refers to ids that are
        // not stored yet.
        SessionManager.getInstance(ctx).setActiveUserIdInternal(userId);
        SessionManager.getInstance(ctx).setActivePlaylistIdInternal(playlistId);
    }

    /**
     * Builds a channel row in the stored group using the current userId, playlistId and groupId,
     * so it is only meaningful after those fields are set. Position is id minus 100, so 101, 102
     * and 104 sort as 1, 2 and 4 in the group.
     */
    private ChaineTVEntity channel(int id, String name, String tvgId, int archive) {
        ChaineTVEntity channel = new ChaineTVEntity();
        channel.id = id;
        channel.userId = userId;
        channel.playlistId = playlistId;
        channel.groupId = groupId;
        channel.name = name;
        channel.tvgId = tvgId;
        channel.url = live(id);
        channel.position = id - 100;
        channel.tvArchive = archive; // as the import stores it (favourite left 0)
        return channel;
    }

    @After
    public void stop() throws Exception {
        // A player left open would be recreated by the next test's application (its night mode).
        for (org.robolectric.android.controller.ActivityController<?> player : players) {
            // Lifecycle calls in the order a real teardown takes them, ending in destroy so the
            // players and their threads are released.
            player.pause().stop().destroy();
        }
        StandInPlaylistLoader.endScreens();
        // The server stops only after every player is destroyed; the worker is shut down so its
        // thread does not outlive the test.
        server.stop();
        worker.shutdown();
        // Cleared again on the way out so a User-Agent used by this test is not seen by the next
        // one.
        reset(app.util.MultiTypeHandler.class, "userAgentStore");
    }

    /** The live TV screen's intent for a channel of the group (ChannelClickListener). */
    private VideoPlayerActivity_TV play(int id, String name) {
        // Plays a channel of the stored group with the test's default group id.
        return play(id, name, groupId);
    }

    /**
     * The extras carry the ids stored in storePlaylist, so the player can read the group's
     * channels and the session. setup() runs create, start and resume; settle() then lets the
     * first loads finish before the activity is returned.
     */
    private VideoPlayerActivity_TV play(int id, String name, long group) {
        Intent intent = new Intent(ctx, VideoPlayerActivity_TV.class).putExtra("videoUrl", live(id))
                .putExtra("channelId", String.valueOf(id)).putExtra("channelName", name)
                .putExtra("actualGroupId", group).putExtra("currentGroup", "News")
                .putExtra("userId", userId).putExtra("playlistId", playlistId);
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity_TV> player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup();
        players.add(player);
        settle(player.get());
        return player.get();
    }

    /** Lets the player's background work and the main looper finish, twice for chained steps. */
    private static void settle(VideoPlayerActivity_TV activity) {
        try {
            for (int i = 0; i < 3; i++) {
                activity.backgroundExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A DOWN and an UP make one press.
     */
    private static void press(VideoPlayerActivity_TV activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // OK acts once no second press follows.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getDoubleTapTimeout()));
        settle(activity);
    }

    /** Waits for the stand-in's live start to give the player a track of this type. */
    private static void awaitTrack(VideoPlayerActivity_TV activity, int type) throws InterruptedException {
        for (int i = 0; i < 500 && !activity.player.getCurrentTracks().containsType(type); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lays a list out on a TV-sized area so its rows exist. */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1800, 1000);
    }

    /** The history's channels, newest first, as stored. */
    private java.util.List<String> history() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (ChaineTVEntity channel : app.ui.ChannelHistoryManager.getInstance(ctx).getHistoryEntries()) {
            names.add(channel.name);
        }
        return names;
    }

    /**
     * The URI of the player's current media item as text; a player without a media item makes this
     * throw.
     */
    private static String playing(VideoPlayerActivity_TV activity) {
        return activity.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /**
     * Formats times in the guide's text form, fixed to UTC and Locale.US so the stored digits and
     * offset do not depend on the host; epoch 0 becomes "19700101000000 +0000".
     */
    private static String xmltv(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    @Test
    public void channelUpAndDownZapThroughThePlayedGroup() {
        // Playback monitoring must be running once the channel has started.
        VideoPlayerActivity_TV activity = play(101, "News One");
        assertTrue(activity.playbackMonitor.active);

        // In the two-channel group, channel up from 101 (position 1) goes to 102 and channel down
        // returns to 101.
        press(activity, KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals(live(102), playing(activity));
        press(activity, KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertEquals(live(101), playing(activity));
    }

    /** A zap from the catch-up channel to one without catch-up takes Restart away; the channel list marks the new channel. */
    @Test
    public void channelUpToAChannelWithoutCatchUpHidesRestartAndMovesTheListsMark() {
        // Sport One has tvArchive 1, so Restart is shown when it plays.
        VideoPlayerActivity_TV activity = play(102, "Sport One");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnReplay).getVisibility());

        // Channel up from 102, the group's last channel, wraps to 101, the first; the list's
        // selected row becomes 0, News One's row.
        press(activity, KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals(live(101), playing(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.btnReplay).getVisibility());
        assertEquals(0, activity.channelAdapter.selectedPosition);
    }

    /** The favourites list shows the programme on air on a favourite channel, found by its guide id as the guide does. */
    @Test
    @Config(application = MyApplication.class)
    public void favouritesListShowsTheProgrammeOnAirOfAFavourite() throws Exception {
        // The favourite and a guide row keyed by Sport One's tvgId "sport1.tv", on air from 30 min
        // before now to 30 min after, are stored before the player starts.
        long now = System.currentTimeMillis();
        onWorker(() -> {
            db.getChaineFavoriteDao().insertFavorite(new ChaineFavoriteEntity(userId, playlistId, 102));
            db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO epg (playlistId, channel, title, start, stop) VALUES (?, ?, ?, ?, ?)",
                    new Object[] {playlistId, "sport1.tv", "Match", xmltv(now - 30 * 60_000L), xmltv(now + 30 * 60_000L)});
            return null;
        });
        SubscriptionManager.getInstance(ctx).activateTrial();
        // A remote key is mapped by storing its action name under "remote_key_" plus the key code;
        // here Yellow opens FAVORITES.
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("remote_key_" + KeyEvent.KEYCODE_PROG_YELLOW, "FAVORITES").commit();
        VideoPlayerActivity_TV activity = play(101, "News One");

        press(activity, KeyEvent.KEYCODE_PROG_YELLOW);
        RecyclerView favorites = activity.favoritesHost.recyclerView;
        String title = "";
        // The programme title arrives after asynchronous loads, so each round sleeps 20 ms, idles
        // the looper and lays the list out again before reading row 1; at most 500 rounds, about
        // 10 s.
        for (int i = 0; i < 500 && !"Match".equals(title); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            favorites.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            favorites.layout(0, 0, 800, 1000);
            RecyclerView.ViewHolder row = favorites.findViewHolderForAdapterPosition(1); // under the "clear all" row
            title = row == null ? "" : ((android.widget.TextView) row.itemView.findViewById(R.id.favoriteProgramTitle)).getText().toString();
        }
        assertEquals("Match", title);
    }

    /**
     * Over bare video: the controls that show as the channel starts hide after their timeout once it plays
     * (stand-in decoders and display), OK then opens the channel list, and channel up zaps to the group's next channel.
     */
    @Test
    @Config(shadows = StandInDecoders.Display.class)
    public void controlsHideOnceTheChannelPlaysThenOkOpensTheListAndChannelUpZaps() throws Exception {
        // Waits until the player really plays, moving real time and the looper clock together by
        // 20 ms per round.
        VideoPlayerActivity_TV activity = play(101, "News One");
        for (int i = 0; i < 500 && !activity.player.isPlaying(); i++) {
            Thread.sleep(20); // the stand-in's live start, the clock running with it
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertTrue(activity.player.isPlaying());
        // Six seconds of looper time, longer than the controls' timeout, must leave them hidden.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertTrue(!activity.playerView.isControllerFullyVisible());

        // With the controls hidden, OK opens the channel list, and channel up from there still
        // zaps.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, activity.channelList.getVisibility());
        press(activity, KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals(live(102), playing(activity));
    }

    @Test
    public void channelListOpensOnOkPlaysThePickedChannelAndCloses() {
        VideoPlayerActivity_TV activity = play(101, "News One");
        // The player view's controls are up as the channel starts; they are hidden as after their timeout.
        activity.playerView.hideController();
        // The controls being hidden is what lets OK reach the channel list instead of the
        // controller.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);

        RecyclerView list = activity.channelList;
        assertEquals(View.VISIBLE, list.getVisibility());
        // Exactly the two stored channels, in position order: News One at row 0, Sport One at row
        // 1.
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1000);
        // The catch-up mark (tv_archive, as Replay reads it) sits on Sport One alone.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.timeshift_icon).getVisibility());
        android.widget.ImageView mark = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.timeshift_icon);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertTrue(mark.getDrawable() != null);
        // Clicking Sport One's row plays its live URL and closes the list.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle(activity);
        assertEquals(live(102), playing(activity));
        assertEquals(View.GONE, list.getVisibility());
    }

    /** A channel watched past Preferences' history threshold (its 5m) is recorded, a zap too; one left sooner is not. */
    @Test
    public void channelsWatchedPastTheThresholdEnterTheHistory() {
        // The stored threshold is 300 000 ms, five minutes.
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putLong("history_watch_threshold_ms", 300_000L).commit();
        VideoPlayerActivity_TV activity = play(101, "News One");
        // Two minutes: past the 1m default, short of the stored 5m.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(120));
        assertEquals(Arrays.asList(), history());
        // 120 s plus 181 s gives 301 s on News One, past 300 s, before channel up; Sport One then
        // plays another 301 s. History is newest first, so Sport One leads.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(181));
        press(activity, KeyEvent.KEYCODE_CHANNEL_UP);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(301));

        assertEquals(Arrays.asList("Sport One", "News One"), history());
    }

    /** The start screen "live player" reads the channel played last (a zap too) and its group. */
    @Test
    public void theChannelPlayedLastIsWhatTheStartScreenReopens() throws Exception {
        VideoPlayerActivity_TV activity = play(101, "News One");
        // Channel up from 101 makes 102 the channel played last.
        press(activity, KeyEvent.KEYCODE_CHANNEL_UP);

        // Built on the worker thread since it reads the database; it must carry Sport One's URL
        // and the group it was played in.
        Intent start = onWorker(() -> app.util.AppUtils.buildLivePlayerIntent(ctx));
        assertEquals(live(102), start.getStringExtra("videoUrl"));
        assertEquals(groupId, start.getLongExtra("actualGroupId", -1L));
    }

    /** Sport One played last, the guide then on News: the start screen's player lists Sport, or Favourites while it is a favourite. */
    @Test
    public void theStartScreenPlayerListsAGroupHoldingTheLastChannel() throws Exception {
        // A second LIVE group "Sport" is stored and channel 102 is moved into it by raw SQL on
        // chaines_tv; the job returns the new group's id.
        long sport = onWorker(() -> {
            com.albevo.wave_iptv.entity.GroupEntity group = new com.albevo.wave_iptv.entity.GroupEntity();
            group.playlistId = playlistId;
            group.userId = userId;
            group.originalName = "Sport";
            group.type = "LIVE";
            long id = db.getGroupDao().insertGroup(group);
            db.getOpenHelper().getWritableDatabase().execSQL("UPDATE chaines_tv SET groupId = ? WHERE id = 102", new Object[] {id});
            return id;
        });
        SessionManager session = SessionManager.getInstance(ctx);
        // Last channel 102 with the saved group still News: the intent names the Sport group, the
        // one that holds the channel.
        session.saveLastChannel(102, playlistId);
        session.saveLastLiveGroupId(playlistId, groupId);
        assertEquals(sport, onWorker(() -> app.util.AppUtils.buildLivePlayerIntent(ctx)).getLongExtra("actualGroupId", 0L));

        // Once 102 is a favourite and the saved group is -999, the intent keeps -999.
        onWorker(() -> { db.getChaineFavoriteDao().insertFavorite(new ChaineFavoriteEntity(userId, playlistId, 102)); return null; });
        session.saveLastLiveGroupId(playlistId, -999L);
        assertEquals(-999L, onWorker(() -> app.util.AppUtils.buildLivePlayerIntent(ctx)).getLongExtra("actualGroupId", 0L));
    }

    /** A channel played from a live custom group (made as the custom groups' screen makes it): the player lists the group, and the start screen reopens it with it. */
    @Test
    public void aChannelPlayedFromACustomGroupListsItAndTheStartScreenKeepsIt() throws Exception {
        // The custom group "Evening" is created with channel 102 alone selected in it, both on the
        // worker thread.
        app.dao.SerieDaoImpl groups = new app.dao.SerieDaoImpl(db);
        long evening = onWorker(() -> {
            long id = groups.createGroup(userId, "LIVE", "Evening").id;
            groups.setContentSelected(id, "LIVE", 102L, playlistId, true);
            return id;
        });
        VideoPlayerActivity_TV activity = play(102, "Sport One", evening);
        // Played with the custom group's id, the player's list holds that group's single channel,
        // and the start-screen intent keeps the same group.
        assertEquals(1, activity.channelList.getAdapter().getItemCount());
        assertEquals(evening, onWorker(() -> app.util.AppUtils.buildLivePlayerIntent(ctx)).getLongExtra("actualGroupId", 0L));
    }

    /** HISTORY (Green) opens the banner behind the premium gate: its channels with their programme on air; OK on one plays it. */
    @Test
    public void historyBannerListsTheChannelsWithTheirProgrammeAndPlaysThePickedOne() throws Exception {
        // The guide row belongs to News One ("news1.tv"). History gets 101 then 102, so newest
        // first Sport One is card 1 and News One card 2, after the clear row at 0.
        long now = System.currentTimeMillis();
        onWorker(() -> {
            db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO epg (playlistId, channel, title, start, stop) VALUES (?, ?, ?, ?, ?)",
                    new Object[] {playlistId, "news1.tv", "Morning News", xmltv(now - 30 * 60_000L), xmltv(now + 30 * 60_000L)});
            for (int id : new int[] {101, 102}) {
                app.ui.ChannelHistoryManager.getInstance(ctx).addToHistory(db.getChaineTVDao().findById(id));
            }
            return null;
        });
        // The trial is switched on so HISTORY can pass the premium gate.
        SubscriptionManager.getInstance(ctx).activateTrial();
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("remote_key_" + KeyEvent.KEYCODE_PROG_GREEN, "HISTORY").commit();
        VideoPlayerActivity_TV activity = play(102, "Sport One");

        press(activity, KeyEvent.KEYCODE_PROG_GREEN);
        RecyclerView banner = activity.findViewById(R.id.rvChannelHistory);
        String programme = "";
        // Up to 500 rounds of 20 ms, settling and laying the banner out each time, until card 2
        // shows News One's programme.
        for (int i = 0; i < 500 && !"Morning News".equals(programme); i++) {
            Thread.sleep(20);
            settle(activity);
            layout(banner);
            RecyclerView.ViewHolder card = banner.findViewHolderForAdapterPosition(2);
            programme = card == null ? "" : ((android.widget.TextView) card.itemView.findViewById(R.id.historyProgrammeTitle)).getText().toString();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.channelHistoryBanner).getVisibility());
        assertEquals(3, banner.getAdapter().getItemCount()); // the clear row, then the channels
        assertEquals("Sport One", ((android.widget.TextView) banner.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.historyChannelName)).getText().toString());
        assertEquals("Morning News", programme);

        // Clicking News One's card plays 101, closes the banner and stores 101 as the playlist's
        // last live channel.
        banner.findViewHolderForAdapterPosition(2).itemView.performClick();
        settle(activity);
        assertEquals(live(101), playing(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.channelHistoryBanner).getVisibility());
        assertEquals(101, SessionManager.getInstance(ctx).getLastLiveChannelId(playlistId));
    }

    /** On a device whose language writes other digits (Arabic, Egypt), the history banner still finds a channel's programme on air. */
    @Test
    public void historyBannerFindsTheProgrammeOnAirUnderALanguageWithOtherDigits() throws Exception {
        Locale before = Locale.getDefault();
        // The default locale becomes Arabic (Egypt); the finally block puts the earlier one back
        // even when an assertion fails.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            long now = System.currentTimeMillis();
            // Only News One is in the history here, so its card sits at position 1, right after
            // the clear row.
            onWorker(() -> {
                db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO epg (playlistId, channel, title, start, stop) VALUES (?, ?, ?, ?, ?)",
                        new Object[] {playlistId, "news1.tv", "Morning News", xmltv(now - 30 * 60_000L), xmltv(now + 30 * 60_000L)});
                app.ui.ChannelHistoryManager.getInstance(ctx).addToHistory(db.getChaineTVDao().findById(101));
                return null;
            });
            SubscriptionManager.getInstance(ctx).activateTrial();
            ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                    .putString("remote_key_" + KeyEvent.KEYCODE_PROG_GREEN, "HISTORY").commit();
            VideoPlayerActivity_TV activity = play(102, "Sport One");

            press(activity, KeyEvent.KEYCODE_PROG_GREEN);
            RecyclerView banner = activity.findViewById(R.id.rvChannelHistory);
            String programme = "";
            for (int i = 0; i < 250 && !"Morning News".equals(programme); i++) {
                Thread.sleep(20);
                settle(activity);
                layout(banner);
                RecyclerView.ViewHolder card = banner.findViewHolderForAdapterPosition(1);
                programme = card == null ? "" : ((android.widget.TextView) card.itemView.findViewById(R.id.historyProgrammeTitle)).getText().toString();
            }
            assertEquals("Morning News", programme);
        } finally {
            Locale.setDefault(before);
        }
    }

    /** Back on the history banner's focused row (KeyHandler 1) closes the banner and brings the controls back; the player stays. */
    @Test
    public void backOnTheHistoryBannerBringsTheControlsBack() throws Exception {
        // One history entry so the banner has a row to focus.
        onWorker(() -> {
            app.ui.ChannelHistoryManager.getInstance(ctx).addToHistory(db.getChaineTVDao().findById(101));
            return null;
        });
        SubscriptionManager.getInstance(ctx).activateTrial();
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("remote_key_" + KeyEvent.KEYCODE_PROG_GREEN, "HISTORY").commit();
        VideoPlayerActivity_TV activity = play(102, "Sport One");
        press(activity, KeyEvent.KEYCODE_PROG_GREEN);
        RecyclerView banner = activity.findViewById(R.id.rvChannelHistory);
        // findFocus returns the focused descendant, so the loop ends once focus has moved from the
        // list itself to one of its rows.
        for (int i = 0; i < 250 && banner.findFocus() == banner; i++) {
            Thread.sleep(20);
            settle(activity);
            layout(banner);
        }
        assertTrue(banner.findFocus() != banner && banner.hasFocus());

        // After Back and one second of looper time, the banner is gone, the controls are fully
        // shown and the activity is still running.
        press(activity, KeyEvent.KEYCODE_BACK);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.bannerView.getVisibility());
        assertTrue(activity.playerView.isControllerFullyVisible());
        assertTrue(!activity.isFinishing());
    }

    /** A card's delete tooltip takes its channel out; the clear row, confirmed, empties the history and the banner closes. */
    @Test
    public void historyBannerDeletesACardThenClearsTheRestOnConfirmation() throws Exception {
        // Both channels go into the history; with the clear row the banner then holds 3 items,
        // awaited for up to 500 rounds of 10 ms.
        onWorker(() -> {
            for (int id : new int[] {101, 102}) {
                app.ui.ChannelHistoryManager.getInstance(ctx).addToHistory(db.getChaineTVDao().findById(id));
            }
            return null;
        });
        SubscriptionManager.getInstance(ctx).activateTrial();
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("remote_key_" + KeyEvent.KEYCODE_PROG_GREEN, "HISTORY").commit();
        VideoPlayerActivity_TV activity = play(101, "News One");
        press(activity, KeyEvent.KEYCODE_PROG_GREEN);
        RecyclerView banner = activity.findViewById(R.id.rvChannelHistory);
        for (int i = 0; i < 500 && banner.getAdapter().getItemCount() != 3; i++) {
            Thread.sleep(10);
            settle(activity);
        }
        layout(banner);

        // Row 1 is the newest entry, Sport One; a long click opens its delete tooltip, and
        // clicking the tooltip's content deletes that entry.
        banner.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        activity.adapterOne.popupWindow.getContentView().performClick();
        for (int i = 0; i < 500 && banner.getAdapter().getItemCount() != 2; i++) {
            Thread.sleep(10); // the list's diff runs in the background
            settle(activity);
        }
        assertEquals(Arrays.asList("News One"), history());
        assertEquals(2, banner.getAdapter().getItemCount());

        layout(banner);
        // Row 0 is the clear row; clicking it opens a confirmation whose btnConfirm empties the
        // history, after which the banner is hidden.
        banner.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        settle(activity);
        assertEquals(Arrays.asList(), history());
        assertEquals(View.GONE, activity.findViewById(R.id.channelHistoryBanner).getVisibility());
    }

    /** OK runs the single-press action of the key mapping (PlayerStateTask 1): here the player's settings, not the channel list. */
    @Test
    public void okRunsItsMappedSinglePressAction() {
        // A saved mapping whose OK single-press action is SETTINGS; the remote_mapping_saved flag
        // is stored with it.
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putBoolean("remote_mapping_saved", true)
                .putString("remote_mapping_enter_primary", "SETTINGS").commit();
        VideoPlayerActivity_TV activity = play(101, "News One");
        activity.playerView.hideController();

        // OK now shows the settings dialog and leaves the channel list closed.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, activity.channelList.getVisibility());
    }

    /** While the channel plays, the now-playing line moves on to the next programme once the one on air ends (TickTask 4), also in a rebuilt player. */
    @Test
    @Config(shadows = StandInDecoders.Display.class)
    public void nowPlayingLineMovesOnToTheNextProgramme() throws Exception {
        VideoPlayerActivity_TV activity = play(101, "News One");
        // The channel is not playing yet when the player is rebuilt, so all that follows runs on
        // the rebuilt player.
        assertTrue(!activity.player.isPlaying());
        activity.reinitPlayerAfterPassthrough(); // the passthrough fallback's new player, before the first one played
        long now = System.currentTimeMillis();
        onWorker(() -> {
            // Two consecutive guide rows for News One: Headlines from 10 min before now to an hour
            // after, then Weather for the following hour.
            db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO epg (playlistId, channel, title, start, stop) VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
                    new Object[] {playlistId, "news1.tv", "Headlines", xmltv(now - 10 * 60_000L), xmltv(now + 60 * 60_000L),
                            playlistId, "news1.tv", "Weather", xmltv(now + 60 * 60_000L), xmltv(now + 2 * 60 * 60_000L)});
            return null;
        });
        android.widget.TextView line = activity.findViewById(R.id.tvNowPlaying);

        assertEquals("Headlines", playUntil(activity, line, "Headlines"));
        assertTrue(activity.player.isPlaying());
        activity.playbackMonitor.stop(); // its render-stall watch pauses a stream whose frames a loaded machine draws late

        // Headlines ends and Weather starts now (the app reads the device's wall clock); the next refresh, 30 s on, reads the line again.
        String end = xmltv(System.currentTimeMillis());
        onWorker(() -> {
            db.getOpenHelper().getWritableDatabase().execSQL("UPDATE epg SET stop = CASE title WHEN 'Headlines' THEN ? ELSE stop END, start = CASE title WHEN 'Weather' THEN ? ELSE start END",
                    new Object[] {end, end});
            return null;
        });
        // 300 rounds of 100 ms give 30 s of looper time; the playback looper is idled each round
        // too.
        for (int i = 0; i < 300; i++) { // the refresh's 30 s, the player's thread keeping pace (no stall to pause it)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            shadowOf(activity.player.getPlaybackLooper()).idle();
        }
        String shown = playUntil(activity, line, "Weather"); // a player that rebuffered at the end plays on first
        // The failure message reports whether the player was playing and its state, next to the
        // text shown.
        assertEquals("playing " + activity.player.isPlaying() + ", state " + activity.player.getPlaybackState(), "Weather", shown);
    }

    /**
     * A programme replayed from the guide (its /timeshift/ URL) keeps its title and times in the now-playing line while it
     * plays, its bar at the replay's position (the programme's start plus the player's), not at the wall clock's.
     */
    @Test
    @Config(shadows = StandInDecoders.Display.class)
    public void aReplayFromTheGuideKeepsItsProgrammeInTheNowPlayingLine() throws Exception {
        // The replayed programme ran from 3 h to 1 h before now; "Live Football", on air now on
        // the same channel, is the title the line must not take.
        long now = System.currentTimeMillis();
        long start = now - 3 * 3600_000L;
        long end = now - 3600_000L;
        onWorker(() -> {
            db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO epg (playlistId, channel, title, start, stop) VALUES (?, ?, ?, ?, ?)",
                    new Object[] {playlistId, "sport1.tv", "Live Football", xmltv(now - 30 * 60_000L), xmltv(now + 30 * 60_000L)});
            return null;
        });
        // A timeshift URL for 102 between start and end, with the programme title and times as
        // extras.
        Intent intent = new Intent(ctx, VideoPlayerActivity_TV.class) // as EpgFragment's Replay starts it
                .putExtra("videoUrl", VideoPlayerActivity_TV.buildTimeshiftUrl(live(102), start, end))
                .putExtra("channelId", "102").putExtra("channelName", "Sport One").putExtra("programTitle", "Cup Final")
                .putExtra("startTime", start).putExtra("endTime", end).putExtra("userId", userId).putExtra("playlistId", playlistId);
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity_TV> player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup();
        players.add(player);
        VideoPlayerActivity_TV activity = player.get();
        // Each round sleeps 20 ms, moves the looper 20 ms and settles, up to 500 rounds, until the
        // player plays.
        for (int i = 0; i < 500 && !activity.player.isPlaying(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            settle(activity);
        }
        // 400 rounds of 100 ms, 40 s of looper time, pass the refresh.
        for (int i = 0; i < 400; i++) { // 40 s of the replay playing, past TickTask 4's refresh
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        settle(activity);

        assertEquals("Cup Final", ((android.widget.TextView) activity.findViewById(R.id.tvNowPlaying)).getText().toString());
        // The programme window stays the one from the intent, not the guide's current row.
        assertEquals(Arrays.asList(start, end), Arrays.asList(activity.programStartMs, activity.programEndMs));
        // The bar's text (its position) at the 30 s refresh: some seconds into the replay, not its programme's 2 hours.
        String bar = activity.findViewById(R.id.nowPlayingProgress).createAccessibilityNodeInfo().getContentDescription().toString();
        // The pattern accepts a minute-and-seconds reading under one minute, such as "00:30", and
        // the check rejects "00:00"; a bar at the wall clock would show hours into the programme.
        assertTrue(bar, bar.matches("00:[0-5][0-9]") && !bar.equals("00:00"));
    }

    /** Lets the channel play (the clock running with it) until the line shows the text while it plays; what it shows then. */
    private static String playUntil(VideoPlayerActivity_TV activity, android.widget.TextView line, String text) throws Exception {
        // Up to 5000 rounds of 10 ms sleep. The looper clock moves 100 ms while playing and 20 ms
        // while not, so it does not run far ahead of a player still starting. On timeout it
        // returns the current text for the caller's assertion.
        for (int i = 0; i < 5000 && !(activity.player.isPlaying() && text.contentEquals(line.getText())); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(activity.player.isPlaying() ? 100 : 20));
            settle(activity);
        }
        return line.getText().toString();
    }

    @Test
    public void favouritesListPlaysThePickedFavourite() throws Exception {
        // Channel 102 is the only favourite.
        onWorker(() -> {
            db.getChaineFavoriteDao().insertFavorite(new ChaineFavoriteEntity(userId, playlistId, 102));
            return null;
        });
        SubscriptionManager.getInstance(ctx).activateTrial();
        // Yellow opens the favourites, as mapped in the remote control settings.
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("remote_key_" + KeyEvent.KEYCODE_PROG_YELLOW, "FAVORITES").commit();
        VideoPlayerActivity_TV activity = play(101, "News One");

        press(activity, KeyEvent.KEYCODE_PROG_YELLOW);
        RecyclerView favorites = activity.favoritesHost.recyclerView;
        // Polls up to 50 rounds of 20 ms until the favourites list has rows.
        for (int i = 0; i < 50 && favorites.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, favorites.getVisibility());
        assertEquals(2, favorites.getAdapter().getItemCount()); // the "clear all" row, then the favourite
        favorites.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        favorites.layout(0, 0, 800, 1000);
        // Focus on the favourite row, then a short OK plays it and hides the list.
        favorites.findViewHolderForAdapterPosition(1).itemView.requestFocus();
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER); // a short OK
        assertEquals(live(102), playing(activity));
        assertEquals(View.GONE, favorites.getVisibility());
    }

    /** A held OK on a favourite shows its delete tooltip (nothing plays); OK there removes that favourite alone; the last one removed resets a saved Favourites group. */
    @Test
    public void aHeldOkOnAFavouriteOffersItsRemoval() throws Exception {
        // Two favourites, so the list holds the clear row plus two rows; the wait allows 50 rounds
        // of 20 ms.
        onWorker(() -> {
            db.getChaineFavoriteDao().insertFavorite(new ChaineFavoriteEntity(userId, playlistId, 101));
            db.getChaineFavoriteDao().insertFavorite(new ChaineFavoriteEntity(userId, playlistId, 102));
            return null;
        });
        SubscriptionManager.getInstance(ctx).activateTrial();
        VideoPlayerActivity_TV activity = play(101, "News One");
        activity.findViewById(R.id.btnFavorites).performClick();
        RecyclerView favorites = activity.favoritesHost.recyclerView;
        for (int i = 0; i < 50 && favorites.getAdapter().getItemCount() != 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        layout(favorites);
        // Rows 1 and 2 are searched by name, so the test does not depend on the favourites' order.
        for (int i = 1; i < 3; i++) {
            View row = favorites.findViewHolderForAdapterPosition(i).itemView;
            if (((android.widget.TextView) row.findViewById(R.id.favoriteChannelName)).getText().toString().equals("Sport One")) {
                row.requestFocus();
            }
        }
        // The long press must not play anything; 101 keeps playing and the newest popup window is
        // the tooltip.
        holdOk(activity);
        assertEquals(live(101), playing(activity));
        android.widget.PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tooltip != null && tooltip.isShowing());

        // OK on the tooltip's content removes only the focused favourite; the list drops to two
        // items and 101 alone is left stored.
        tooltip.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        tooltip.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        for (int i = 0; i < 250 && favorites.getAdapter().getItemCount() != 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(101), onWorker(() -> db.getChaineFavoriteDao().getFavoriteIds(userId, playlistId)));

        // The last favourite removed the same way while the saved group is the favourites (-999, as the player keeps it
        // while it plays them): the saved group goes back to -1, so the next start opens a listed group.
        SessionManager.getInstance(ctx).saveLastLiveGroupId(playlistId, -999L);
        // With a single favourite left, row 1 is that favourite.
        layout(favorites);
        favorites.findViewHolderForAdapterPosition(1).itemView.requestFocus();
        holdOk(activity);
        tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tooltip.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        tooltip.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        settle(activity);
        // A task queued on the favourites executor after the removal; once it has run, the
        // removal's database work has finished.
        java.util.concurrent.FutureTask<Object> removed = new java.util.concurrent.FutureTask<>(() -> null); // after the removal's work
        activity.favoritesHost.executor.execute(removed);
        removed.get(10, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(), onWorker(() -> db.getChaineFavoriteDao().getFavoriteIds(userId, playlistId)));
        assertEquals(-1L, SessionManager.getInstance(ctx).getLastLiveGroupId(playlistId));
        ((ExecutorService) activity.favoritesHost.executor).shutdown();
        ((java.util.concurrent.ScheduledExecutorService) app.sync.GroupDaoImpl.instance.scheduler).shutdownNow(); // the removals' cloud push, 10 s ahead
        reset(app.sync.GroupDaoImpl.class, "instance");
    }

    /** OK held past the long-press timeout: its first repeat carries the long-press flag, then the key-up. */
    private static void holdOk(VideoPlayerActivity_TV activity) throws Exception {
        // All three events share one down time. The repeat has repeat count 1 and FLAG_LONG_PRESS,
        // sent after the looper has moved by the long-press timeout; the UP closes the press.
        long down = android.os.SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout()));
        activity.dispatchKeyEvent(new KeyEvent(down, android.os.SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER,
                1, 0, android.view.KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_LONG_PRESS));
        activity.dispatchKeyEvent(new KeyEvent(down, android.os.SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        settle(activity);
    }

    /** Each opening of the favourites (its control) focuses their first row, once the reload has redrawn them. */
    @Test
    public void favouritesOpenWithTheirFirstRowFocusedEachTime() throws Exception {
        onWorker(() -> {
            db.getChaineFavoriteDao().insertFavorite(new ChaineFavoriteEntity(userId, playlistId, 102));
            return null;
        });
        SubscriptionManager.getInstance(ctx).activateTrial();
        VideoPlayerActivity_TV activity = play(101, "News One");
        RecyclerView favorites = activity.favoritesHost.recyclerView;
        // Three openings, each followed by Back; every time the first row must be the focused one.
        for (int opening = 0; opening < 3; opening++) {
            activity.findViewById(R.id.btnFavorites).performClick();
            // 25 rounds of 20 ms with layout, about half a second, for the reload and the list's
            // diff.
            for (int i = 0; i < 25; i++) {
                Thread.sleep(20); // the reload, then the list's diff
                shadowOf(Looper.getMainLooper()).idle();
                layout(favorites);
            }
            assertTrue("opening " + opening, favorites.findViewHolderForAdapterPosition(0).itemView.isFocused());
            press(activity, KeyEvent.KEYCODE_BACK);
        }
    }

    /** The favourites list's "clear all" row asks first; once confirmed every favourite goes and the list empties. */
    @Test
    public void theClearAllRowOfTheFavouritesRemovesThemOnceConfirmed() throws Exception {
        onWorker(() -> {
            db.getChaineFavoriteDao().insertFavorite(new ChaineFavoriteEntity(userId, playlistId, 102));
            return null;
        });
        SubscriptionManager.getInstance(ctx).activateTrial();
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("remote_key_" + KeyEvent.KEYCODE_PROG_YELLOW, "FAVORITES").commit();
        VideoPlayerActivity_TV activity = play(101, "News One");

        press(activity, KeyEvent.KEYCODE_PROG_YELLOW);
        RecyclerView favorites = activity.favoritesHost.recyclerView;
        for (int i = 0; i < 50 && favorites.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        favorites.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        favorites.layout(0, 0, 800, 1000);
        // Row 0 is "clear all"; its click shows an AlertDialog, and only its positive button
        // removes the favourites.
        favorites.findViewHolderForAdapterPosition(0).itemView.performClick();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to 250 rounds of 20 ms for the list to empty, then checks the database holds
        // none.
        for (int i = 0; i < 250 && favorites.getAdapter().getItemCount() > 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, favorites.getAdapter().getItemCount());
        assertEquals(0, (int) onWorker(() -> db.getChaineFavoriteDao().getFavoriteIds(userId, playlistId).size()));
    }

    /** A favourite's SVG logo (the stand-in's files/logo.svg) shows: the image library decodes SVG through the app's module. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void anSvgChannelLogoShowsInTheFavourites() throws Exception {
        // Sport One's logo points at the server's SVG file, and it is made a favourite.
        onWorker(() -> {
            db.getOpenHelper().getWritableDatabase().execSQL("UPDATE chaines_tv SET logoUrl = ? WHERE id = ?",
                    new Object[] {server.baseUrl() + "/files/logo.svg", 102});
            db.getChaineFavoriteDao().insertFavorite(new ChaineFavoriteEntity(userId, playlistId, 102));
            return null;
        });
        SubscriptionManager.getInstance(ctx).activateTrial();
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("remote_key_" + KeyEvent.KEYCODE_PROG_YELLOW, "FAVORITES").commit();
        VideoPlayerActivity_TV activity = play(101, "News One");

        press(activity, KeyEvent.KEYCODE_PROG_YELLOW);
        RecyclerView favorites = activity.favoritesHost.recyclerView;
        android.graphics.drawable.Drawable logo = null;
        // Native graphics mode lets the SVG be drawn for real; the loop waits up to 500 rounds of
        // 20 ms until the favourite row's logo is a PictureDrawable.
        for (int i = 0; i < 500 && !(logo instanceof android.graphics.drawable.PictureDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            favorites.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            favorites.layout(0, 0, 800, 1000);
            RecyclerView.ViewHolder row = favorites.findViewHolderForAdapterPosition(1);
            logo = row == null ? null : ((android.widget.ImageView) row.itemView.findViewById(R.id.favoriteChannelLogo)).getDrawable();
        }
        assertTrue(logo instanceof android.graphics.drawable.PictureDrawable);
    }

    @Test
    public void aKeyMappedInTheRemoteSettingsOpensItsActionInThePlayer() {
        SubscriptionManager.getInstance(ctx).activateTrial();
        // The settings screen is built on its own, then its remote-mapping menu entry is clicked
        // and given a second of looper time.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewForMenuId(R.id.nav_remote_mapping).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // OK on the live TV header goes to the first row (channel list) and its first key, Red;
        // OK there gives Red that action, then Save.
        View screen = settings.getWindow().getDecorView();
        // The whole window is laid out at 1920 by 1080 so the header and the mapping rows exist
        // before focus moves.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1920, 1080);
        settings.findViewById(R.id.headerTvPlayer).requestFocusFromTouch(); // a TV is never in touch mode
        // The first OK goes from the header into the first row's first key, Red; the second gives
        // Red the channel-list action.
        for (int i = 0; i < 2; i++) {
            settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        }
        java.util.ArrayList<View> save = new java.util.ArrayList<>();
        // Save is found by its visible text and clicked, storing the mapping the player then
        // reads.
        screen.findViewsWithText(save, ctx.getString(R.string.remote_mapping_save), View.FIND_VIEWS_WITH_TEXT);
        save.get(0).performClick();

        VideoPlayerActivity_TV activity = play(101, "News One");
        // Red, mapped through the settings screen, opens the channel list in the player.
        press(activity, KeyEvent.KEYCODE_PROG_RED);
        assertEquals(View.VISIBLE, activity.channelList.getVisibility());
    }

    @Test
    public void replayRestartsTheProgrammeOnAirFromTheArchive() throws Exception {
        // A guide row for Sport One that began 30 min ago and ends 30 min from now.
        long now = System.currentTimeMillis();
        long start = now - 30 * 60_000L;
        onWorker(() -> {
            db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO epg (playlistId, channel, title, start, stop) VALUES (?, ?, ?, ?, ?)",
                    new Object[] {playlistId, "sport1.tv", "Match", xmltv(start), xmltv(now + 30 * 60_000L)});
            return null;
        });
        VideoPlayerActivity_TV activity = play(102, "Sport One");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // replay clicks are 1.5 s apart

        android.widget.Button button = activity.findViewById(R.id.btnReplay);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Restart plays a timeshift URL for channel 102 on the same server and switches the player
        // into catch-up mode.
        button.performClick();
        settle(activity);
        String replay = playing(activity);
        assertTrue(replay, replay.startsWith(server.baseUrl() + "/timeshift/demo/secret/"));
        assertTrue(replay, replay.endsWith("/102.ts"));
        assertTrue(activity.catchupMode);
    }

    @Test
    public void aspectRatioDialogAppliesAndStoresThePickedRatio() {
        // Menu opens the player's settings, as mapped in the remote control settings.
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("remote_key_" + KeyEvent.KEYCODE_MENU, "SETTINGS").commit();
        VideoPlayerActivity_TV activity = play(101, "News One");

        press(activity, KeyEvent.KEYCODE_MENU);
        android.widget.ListView settings = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 of the settings list opens the aspect ratio dialog with four choices.
        settings.performItemClick(settings.getAdapter().getView(0, null, settings), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog ratio = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_settings_aspect_ratio),
                ((android.widget.TextView) ratio.findViewById(R.id.tvDialogTitle)).getText().toString());
        RecyclerView choices = ratio.findViewById(R.id.rvChoices);
        assertEquals(4, choices.getAdapter().getItemCount());
        choices.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        choices.layout(0, 0, 800, 1000);
        // Row 1 is picked and confirmed with OK; the player and the stored "tv_resize_mode" must
        // then both be RESIZE_MODE_FILL.
        choices.findViewHolderForAdapterPosition(1).itemView.performClick(); // fill the screen
        ratio.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL, activity.playerView.getResizeMode());
        // The default -1 makes a missing preference fail the comparison.
        assertEquals(androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL,
                ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getInt("tv_resize_mode", -1));
        assertTrue(!ratio.isShowing());
    }

    /** The aspect ratio dialog marks only the ratio in use, its rows full width: Fit, then Fill screen once picked and when opened again. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aspectRatioDialogMarksOnlyTheRatioInUse() {
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("remote_key_" + KeyEvent.KEYCODE_MENU, "SETTINGS").commit();
        VideoPlayerActivity_TV activity = play(101, "News One");
        // Two rounds: first Fit (row 0) is marked, then after Fill is picked and confirmed, row 1
        // is marked on reopening.
        for (int opened = 0; opened < 2; opened++) {
            press(activity, KeyEvent.KEYCODE_MENU);
            pick(activity, 0);
            android.app.Dialog ratio = ShadowDialog.getLatestDialog();
            RecyclerView rows = ratio.findViewById(R.id.rvChoices);
            layout(rows);
            // The reference row is the one expected to be marked, so the list checks that no other
            // row draws the same mark.
            assertEquals(Arrays.asList(opened == 0, opened == 1, false, false), marked(rows, opened));
            rows.findViewHolderForAdapterPosition(1).itemView.performClick(); // Fill screen
            layout(rows);
            // Right after the click, before OK, only Fill screen already looks marked.
            assertEquals(Arrays.asList(false, true, false, false), marked(rows, 1));
            ratio.findViewById(R.id.btnOk).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** For each row, whether its mark looks as the given row's does (drawn) and it spans the list. */
    private static java.util.List<Boolean> marked(RecyclerView rows, int as) {
        java.util.List<Boolean> marks = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            marks.add(mark(row).sameAs(mark(rows.findViewHolderForAdapterPosition(as).itemView)) && row.getWidth() == rows.getWidth());
        }
        return marks;
    }

    /**
     * Draws a CheckedTextView's check mark into a bitmap of its intrinsic size so marks can be
     * compared pixel by pixel with sameAs; a mark without positive intrinsic size makes
     * createBitmap throw.
     */
    private static android.graphics.Bitmap mark(View row) {
        android.graphics.drawable.Drawable mark = ((android.widget.CheckedTextView) row).getCheckMarkDrawable();
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(mark.getIntrinsicWidth(), mark.getIntrinsicHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        mark.setBounds(0, 0, picture.getWidth(), picture.getHeight());
        mark.draw(new android.graphics.Canvas(picture));
        return picture;
    }

    /** The controller's Full screen turns the controls off; UP (KeyHandler 1) brings them back. */
    @Test
    public void fullScreenControlHidesTheControlsAndUpBringsThemBack() {
        VideoPlayerActivity_TV activity = play(101, "News One");

        // After the hide animation's second, the controller is disabled and hidden; UP enables it
        // and shows it fully again.
        activity.findViewById(R.id.btnFullscreen).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the controller's hide animation
        assertTrue(!activity.playerView.getUseController());
        assertTrue(!activity.playerView.isControllerFullyVisible());
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(activity.playerView.getUseController());
        assertTrue(activity.playerView.isControllerFullyVisible());
    }

    /** The controller's Films opens the films screen on the films group the profile opened last (preload.i_2 kind 7). */
    @Test
    public void filmsControlOpensTheFilmsScreen() throws Exception {
        // A VOD group "Drama" is stored and saved as the profile's last group before the player
        // starts.
        long drama = onWorker(() -> {
            com.albevo.wave_iptv.entity.GroupEntity group = new com.albevo.wave_iptv.entity.GroupEntity();
            group.playlistId = playlistId;
            group.userId = userId;
            group.originalName = "Drama";
            group.type = "VOD";
            return db.getGroupDao().insertGroup(group);
        });
        SessionManager.getInstance(ctx).saveLastGroupId(userId, drama);
        VideoPlayerActivity_TV activity = play(101, "News One");

        activity.findViewById(R.id.btnFilms).performClick();
        // Waiting on an empty task of the database executor lets the group lookup finish before
        // the started activity is read.
        activity.executorDb.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        Intent films = shadowOf(activity).getNextStartedActivity();
        // The next started activity must be FilmsActivity, opened on the "Drama" group.
        assertEquals(FilmsActivity.class.getName(), films.getComponent().getClassName());
        assertEquals("Drama", films.getStringExtra("initialGroup"));
    }

    /** "Other sources" shows on a channel whose guide id another channel shares; its chooser plays the other. */
    @Test
    public void otherSourcesShowWhereAnotherChannelSharesTheGuideIdAndPlayIt() throws Exception {
        onWorker(() -> {
            // Channel 104 shares Sport One's guide id "sport1.tv"; News One has no such twin, so
            // its player hides the button.
            db.getChaineTVDao().insertAll(Arrays.asList(channel(104, "Sport One HD", "sport1.tv", 0)));
            return null;
        });
        assertEquals(View.GONE, play(101, "News One").findViewById(R.id.btnQuality).getVisibility());
        VideoPlayerActivity_TV activity = play(102, "Sport One");

        View sources = activity.findViewById(R.id.btnQuality);
        assertEquals(View.VISIBLE, sources.getVisibility());
        sources.performClick();
        settle(activity);
        RecyclerView variants = ShadowDialog.getLatestDialog().findViewById(R.id.rvQualityVariants);
        // The chooser lists Sport One and its HD variant; row 1 plays 104.
        assertEquals(2, variants.getAdapter().getItemCount());
        variants.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        variants.layout(0, 0, 800, 1000);
        variants.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle(activity);
        assertEquals(live(104), playing(activity));
    }

    /**
     * Multi-screen (premium, with the trial): the channel playing goes to tile 1, OK on tile 2 opens its channel list
     * and the pick plays there; the key mapped to multi-screen adds a third tile; Back leaves multi-screen.
     */
    @Test
    public void multiScreenPlaysTheChannelInTileOneAPickInTileTwoAndBackLeaves() {
        SubscriptionManager.getInstance(ctx).activateTrial();
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("remote_key_" + KeyEvent.KEYCODE_PROG_BLUE, "MULTI_SCREEN").commit();
        VideoPlayerActivity_TV activity = play(102, "Sport One");

        // Multi-screen starts with the current channel, 102, in tile 1 while the main player keeps
        // it too.
        activity.findViewById(R.id.btnMultiScreen).performClick();
        settle(activity);
        assertEquals(View.VISIBLE, activity.containerLayout.getVisibility());
        assertEquals(live(102), activity.screens.get(0).player.getCurrentMediaItem().localConfiguration.uri.toString());
        // Focus on tile 2 makes OK open the channel list for that tile; row 0, News One, then
        // plays there.
        activity.screens.get(1).view.requestFocus();
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        RecyclerView list = activity.channelList;
        assertEquals(View.VISIBLE, list.getVisibility());
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle(activity);
        assertEquals(live(101), activity.screens.get(1).player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(live(102), playing(activity));
        // Blue, mapped to MULTI_SCREEN, adds a third tile; Back then leaves multi-screen and hides
        // the container.
        press(activity, KeyEvent.KEYCODE_PROG_BLUE);
        assertEquals(3, activity.screens.size());

        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(!activity.isMultiScreen);
        assertEquals(View.GONE, activity.containerLayout.getVisibility());
    }

    /** A held OK on a tile opens its channel list, as the tile's long press does; the key's repeats pick no channel there. */
    @Test
    public void aHeldOkOnATileOpensItsListAndKeepsItsChannel() {
        SubscriptionManager.getInstance(ctx).activateTrial();
        VideoPlayerActivity_TV activity = play(102, "Sport One");
        activity.findViewById(R.id.btnMultiScreen).performClick();
        settle(activity);
        activity.screens.get(1).view.requestFocus();

        // The DOWN is held through the long-press timeout; by then the channel list has the focus.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        activity.dispatchKeyEvent(down);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout()));
        layout(activity.channelList);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.channelList.hasFocus());
        // A repeat with FLAG_LONG_PRESS and then the UP are made from the same event; neither may
        // pick a channel, so tile 2 still has no player.
        activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, down.getEventTime() + 500, 1, KeyEvent.FLAG_LONG_PRESS));
        activity.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
        settle(activity);
        assertEquals(View.VISIBLE, activity.channelList.getVisibility());
        assertNull(activity.screens.get(1).player);
    }

    /** INFO (as the remote settings map it) shows the diagnostics line (the stream's format) and opens the report. */
    @Test
    @Config(shadows = StandInDecoders.Display.class)
    public void infoShowsTheDiagnosticsLineAndTheReport() throws Exception {
        // INFO is mapped to show the diagnostics line and open the report.
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("remote_key_" + KeyEvent.KEYCODE_INFO, "INFO").commit();
        VideoPlayerActivity_TV activity = play(101, "News One");
        // Waits up to 500 rounds of 20 ms until the player knows the video format.
        for (int i = 0; i < 500 && activity.player.getVideoFormat() == null; i++) {
            Thread.sleep(20); // the stand-in's live start
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }

        press(activity, KeyEvent.KEYCODE_INFO);
        assertEquals(View.VISIBLE, activity.debugText.getVisibility());
        // The line and the report's summary begin with the video's dimensions as the stream
        // reports them, the summary after the channel name.
        assertTrue(activity.debugText.getText().toString(), activity.debugText.getText().toString().startsWith("160x96"));
        android.app.Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report.isShowing());
        String summary = ((android.widget.TextView) report.findViewById(R.id.tvDiagnosticsSummary)).getText().toString();
        assertTrue(summary, summary.startsWith("News One\n160x96"));
    }

    @Test
    public void guidePanelReplaysAPastProgrammeOfTheChannel() throws Exception {
        // A Sport One programme from 61 min to 1 min ago, so it is past and 60 min long.
        long now = System.currentTimeMillis();
        onWorker(() -> {
            db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO epg (playlistId, channel, title, start, stop) VALUES (?, ?, ?, ?, ?)",
                    new Object[] {playlistId, "sport1.tv", "Match", xmltv(now - 61 * 60_000L), xmltv(now - 60_000L)});
            return null;
        });
        SubscriptionManager.getInstance(ctx).activateTrial();
        // Green opens the guide panel, as mapped in the remote control settings.
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("remote_key_" + KeyEvent.KEYCODE_PROG_GREEN, "EPG").commit();
        VideoPlayerActivity_TV activity = play(102, "Sport One");

        press(activity, KeyEvent.KEYCODE_PROG_GREEN);
        RecyclerView programmes = activity.channelList3;
        assertEquals(View.VISIBLE, programmes.getVisibility());
        // The guide panel lists only that one programme.
        assertEquals(1, programmes.getAdapter().getItemCount());
        programmes.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        programmes.layout(0, 0, 800, 1000);
        programmes.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle(activity);
        String replay = playing(activity);
        // The replay URL carries 60 after the credentials, the programme's length in minutes, and
        // ends with the channel id.
        assertTrue(replay, replay.startsWith(server.baseUrl() + "/timeshift/demo/secret/60/"));
        assertTrue(replay, replay.endsWith("/102.ts"));
    }

    /** The Guide control: without premium its gate; with the trial its programmes take the focus and OK replays the past one. */
    @Test
    public void guideControlShowsTheGateThenFocusesItsProgrammes() throws Exception {
        long now = System.currentTimeMillis();
        onWorker(() -> {
            db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO epg (playlistId, channel, title, start, stop) VALUES (?, ?, ?, ?, ?)",
                    new Object[] {playlistId, "sport1.tv", "Match", xmltv(now - 61 * 60_000L), xmltv(now - 60_000L)});
            return null;
        });
        // Without the trial the Guide control shows the premium gate and the panel stays hidden.
        VideoPlayerActivity_TV activity = play(102, "Sport One");
        activity.findViewById(R.id.btnGuidePanel).performClick();
        android.app.Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        assertEquals(View.GONE, activity.programListPanel.getVisibility());
        gate.dismiss();

        // With the trial the programmes take focus and OK replays the past one.
        SubscriptionManager.getInstance(ctx).activateTrial();
        activity.findViewById(R.id.btnGuidePanel).performClick();
        settle(activity);
        layout(activity.channelList3);
        assertTrue(activity.channelList3.hasFocus());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(playing(activity), playing(activity).startsWith(server.baseUrl() + "/timeshift/demo/secret/60/"));
    }

    @Test
    public void guideDaySelectorShowsTheProgrammesOfThePickedDay() throws Exception {
        // One programme starting 24 h from now, so today's list is empty.
        long tomorrow = System.currentTimeMillis() + 24 * 3600_000L;
        onWorker(() -> {
            db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO epg (playlistId, channel, title, start, stop) VALUES (?, ?, ?, ?, ?)",
                    new Object[] {playlistId, "sport1.tv", "Derby", xmltv(tomorrow), xmltv(tomorrow + 60 * 60_000L)});
            return null;
        });
        SubscriptionManager.getInstance(ctx).activateTrial();
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("remote_key_" + KeyEvent.KEYCODE_PROG_GREEN, "EPG").commit();
        VideoPlayerActivity_TV activity = play(102, "Sport One");

        press(activity, KeyEvent.KEYCODE_PROG_GREEN);
        RecyclerView programmes = activity.channelList3;
        assertEquals(0, programmes.getAdapter().getItemCount()); // nothing on today
        RecyclerView days = activity.findViewById(R.id.rvPlayerDays);
        days.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        days.layout(0, 0, 2000, 100);
        // The day selector is laid out wide enough for its rows, and tomorrow's row is found by
        // date through the adapter.
        int next = activity.dayAdapter.indexOf(java.time.LocalDate.now().plusDays(1));
        days.findViewHolderForAdapterPosition(next).itemView.performClick();
        settle(activity);
        assertEquals(1, programmes.getAdapter().getItemCount());
    }

    @Test
    public void liveStreamIsAskedInTheChosenDeliveryWithTheUserAgent() throws Exception {
        // As the settings screen stores them: HLS delivery and a custom User-Agent.
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("stream_delivery_format", "hls").putString("custom_user_agent", "WaveTest/1.0").commit();
        // A throwaway HTTP server records each request's path and User-Agent and answers 404 with
        // no body.
        java.util.concurrent.BlockingQueue<String> requests = new java.util.concurrent.LinkedBlockingQueue<>();
        com.sun.net.httpserver.HttpServer provider = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        provider.createContext("/", ex -> {
            requests.add(ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("User-Agent"));
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        provider.start();
        try {
            // The intent asks for .ts, but with HLS delivery stored the player must play and
            // request the .m3u8 form, sending the custom User-Agent.
            String base = "http://127.0.0.1:" + provider.getAddress().getPort() + "/live/demo/secret/101";
            Intent intent = new Intent(ctx, VideoPlayerActivity_TV.class).putExtra("videoUrl", base + ".ts")
                    .putExtra("channelId", "101").putExtra("channelName", "News One");
            players.add(Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup());
            // This test builds only this one player, so it is the first controller kept.
            VideoPlayerActivity_TV activity = (VideoPlayerActivity_TV) players.get(0).get();

            assertEquals(base + ".m3u8", playing(activity));
            assertEquals("/live/demo/secret/101.m3u8 WaveTest/1.0", requests.poll(10, TimeUnit.SECONDS));
        } finally {
            provider.stop(0);
        }
    }

    @Test
    public void dueReminderSwitchesToItsChannelAndIsRemoved() throws Exception {
        long now = System.currentTimeMillis();
        ReminderEntity reminder = new ReminderEntity();
        reminder.userId = userId;
        // The reminder's playlistId is -1 and it was scheduled a minute ago, so it is already due
        // when News One starts.
        reminder.playlistId = -1L;
        reminder.contentType = "LIVE";
        reminder.channelId = 102;
        reminder.channelName = "Sport One";
        reminder.title = "Match";
        reminder.programStartUtcMillis = now + 4 * 60_000L;
        reminder.programEndUtcMillis = now + 64 * 60_000L;
        reminder.scheduledAt = LocalDateTime.now(java.time.ZoneId.systemDefault()).minusMinutes(1);
        reminder.isActive = true;
        onWorker(() -> {
            db.getReminderDao().insertReminder(reminder);
            return null;
        });
        VideoPlayerActivity_TV activity = play(101, "News One");

        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // OK on the reminder popup switches to Sport One.
        popup.findViewById(R.id.btnReminderOk).performClick();
        settle(activity);
        assertEquals(live(102), playing(activity));
        // No reminder is found from yesterday on, so the one stored here was removed.
        assertNull(onWorker(() -> db.getReminderDao().findNext(userId, LocalDateTime.now().minusDays(1))));
    }

    /** A due reminder of the channel on screen (its playlist) is recognised: no popup, the reminder is cleared. */
    @Test
    public void dueReminderOfTheChannelOnScreenIsClearedWithoutAPopup() throws Exception {
        long now = System.currentTimeMillis();
        ReminderEntity reminder = new ReminderEntity();
        reminder.userId = userId;
        // Scheduled 6 min ago for the channel and playlist that are about to play.
        reminder.playlistId = playlistId;
        reminder.contentType = "LIVE";
        reminder.channelId = 101;
        reminder.channelName = "News One";
        reminder.title = "Morning News";
        reminder.programStartUtcMillis = now - 60_000L;
        reminder.programEndUtcMillis = now + 60 * 60_000L;
        reminder.scheduledAt = LocalDateTime.now(java.time.ZoneId.systemDefault()).minusMinutes(6);
        reminder.isActive = true;
        onWorker(() -> {
            db.getReminderDao().insertReminder(reminder);
            return null;
        });
        VideoPlayerActivity_TV activity = play(101, "News One");

        // No dialog shows, News One keeps playing and the reminder is gone.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(live(101), playing(activity));
        assertNull(onWorker(() -> db.getReminderDao().findNext(userId, LocalDateTime.now().minusDays(1))));
    }

    /**
     * The overload for views not typed as RecyclerView, at 800 by 1000; any argument of
     * RecyclerView type resolves to the 1800-wide version above.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 1000);
    }

    /** Picks a row of the list dialog in front. */
    private static void pick(VideoPlayerActivity_TV activity, int row) {
        android.widget.ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The navigator column's Display settings (reopened after each choice): a larger channel name size and the solid panel style apply to the channel list. */
    @Test
    public void navigatorDisplaySettingsChangeTheChannelListsTextSizeAndPanel() {
        VideoPlayerActivity_TV activity = play(101, "News One");
        activity.playerView.hideController();
        // OK with the controls hidden opens the channel list together with the navigator column.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        RecyclerView navigator = activity.findViewById(R.id.rvPlayerPlaylists);
        assertEquals(View.VISIBLE, navigator.getVisibility());
        layout(navigator);
        layout(activity.channelList);
        android.widget.TextView name = activity.channelList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.channel_name);
        float normal = name.getTextSize();
        // Navigator row 0 is the display settings entry, shown by its label.
        View entry = navigator.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(activity.getString(R.string.navigator_live_settings_entry_label),
                ((android.widget.TextView) entry.findViewById(R.id.group_name)).getText().toString());

        entry.performClick();
        // Choice 0 then choice 3 set the channel name size, which must be 1.3 times the earlier
        // size within half a pixel.
        pick(activity, 0); // channel names: text size
        pick(activity, 3); // very large
        layout(activity.channelList);
        assertEquals(normal * 1.3f, name.getTextSize(), 0.5f);
        // Choice 4 then choice 2 set the panel style; the list's background becomes a
        // ColorDrawable of the given colour.
        pick(activity, 4); // panel style, in the display settings open again
        pick(activity, 2); // solid
        assertEquals(0xD9000000, ((android.graphics.drawable.ColorDrawable) activity.channelList.getBackground()).getColor());
    }

    /** Back on the display settings after a choice leaves the focus on their entry, not on the player behind the list. */
    @Test
    public void backFromTheDisplaySettingsAfterAChoiceFocusesTheirEntry() {
        VideoPlayerActivity_TV activity = play(101, "News One");
        activity.playerView.hideController();
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        RecyclerView navigator = activity.findViewById(R.id.rvPlayerPlaylists);
        layout(navigator);
        View entry = navigator.findViewHolderForAdapterPosition(0).itemView;
        entry.requestFocus();
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        pick(activity, 0); // channel names: text size
        pick(activity, 3); // very large; the display settings open again
        layout(navigator);
        // Back on the reopened display settings after a choice must leave focus on the navigator
        // entry.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(entry, activity.getWindow().getDecorView().findFocus());
    }

    /** The advanced options switch the clock on, put it bottom left and large, and open the diagnostics report, which goes back to them. */
    @Test
    public void advancedOptionsPlaceTheClockAndOpenTheDiagnosticsReport() {
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("remote_key_" + KeyEvent.KEYCODE_MENU, "SETTINGS").commit();
        VideoPlayerActivity_TV activity = play(101, "News One");
        press(activity, KeyEvent.KEYCODE_MENU);
        // Row 1 of the player's settings opens the advanced options.
        pick(activity, 1);
        android.app.Dialog options = ShadowDialog.getLatestDialog();

        // The clock is switched on, then position choice 2 and size choice 2 put it bottom left at
        // 28 sp.
        options.findViewById(R.id.container_clock_overlay).performClick();
        options.findViewById(R.id.container_clock_position).performClick();
        pick(activity, 2); // bottom left
        options.findViewById(R.id.container_clock_size).performClick();
        pick(activity, 2); // large
        android.widget.TextView clock = activity.findViewById(R.id.textClockOpacityValue);
        assertEquals(View.VISIBLE, clock.getVisibility());
        assertEquals(android.view.Gravity.BOTTOM | android.view.Gravity.START,
                ((android.widget.FrameLayout.LayoutParams) clock.getLayoutParams()).gravity);
        assertEquals(android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 28f,
                activity.getResources().getDisplayMetrics()), clock.getTextSize(), 0.5f);

        // The technical info row closes the options and opens the diagnostics report; dismissing
        // the report shows the options again.
        options.findViewById(R.id.container_technical_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(!options.isShowing());
        String summary = ((android.widget.TextView) report.findViewById(R.id.tvDiagnosticsSummary)).getText().toString();
        assertTrue(summary, summary.startsWith("News One"));
        report.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.container_clock_overlay) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The player starts from the stored passthrough choice: its advanced options show it active. */
    @Test
    public void thePlayerStartsFromTheStoredPassthroughChoice() {
        // Passthrough is stored as on before the player starts, so its advanced options must show
        // it active.
        app.util.MultiHelper.getInstance(ctx).setAudioPassthroughEnabled(true);
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("remote_key_" + KeyEvent.KEYCODE_MENU, "SETTINGS").commit();
        VideoPlayerActivity_TV activity = play(101, "News One");
        press(activity, KeyEvent.KEYCODE_MENU);
        pick(activity, 1);
        assertEquals(activity.getString(R.string.advanced_option_state_active), ((android.widget.TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.text_audio_passthrough_state)).getText().toString());
    }

    /** The audio dialog lists the stream's AC-3 track; this output takes no passthrough, so choosing it says so. */
    @Test
    public void audioTrackNeedingPassthroughIsRefusedWhereTheOutputLacksIt() throws Exception {
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("remote_key_" + KeyEvent.KEYCODE_PROG_YELLOW, "AUDIO_TRACKS").commit();
        VideoPlayerActivity_TV activity = play(101, "News One");
        // Waits for an audio track, up to about 10 s.
        awaitTrack(activity, androidx.media3.common.C.TRACK_TYPE_AUDIO);

        press(activity, KeyEvent.KEYCODE_PROG_YELLOW);
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.rvChoices);
        layout(rows);
        android.widget.TextView row = (android.widget.TextView) rows.findViewHolderForAdapterPosition(0).itemView;
        // The stream's audio row reads "English (audio/ac3)"; choosing it shows the not-supported
        // toast and passthrough stays off.
        assertEquals("English (audio/ac3)", row.getText().toString());
        row.performClick();
        assertEquals(activity.getString(R.string.audio_passthrough_status_not_supported),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.passthroughActive);
        // Whether the row is checked must match whether an audio track is selected in the player.
        layout(rows); // the row shows as chosen only while its track is in use
        assertEquals(activity.player.getCurrentTracks().isTypeSelected(androidx.media3.common.C.TRACK_TYPE_AUDIO),
                ((android.widget.CheckedTextView) rows.findViewHolderForAdapterPosition(0).itemView).isChecked());
    }

    /** Blue (Subtitles): "Subtitles" lists off and News One's English track; the row picked is the player's text track and is marked. */
    @Test
    public void subtitlesKeyPicksTheChannelsTextTrackAndTurnsItOff() throws Exception {
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putString("remote_key_" + KeyEvent.KEYCODE_PROG_BLUE, "SUBTITLES").commit();
        VideoPlayerActivity_TV activity = play(101, "News One");
        awaitTrack(activity, androidx.media3.common.C.TRACK_TYPE_TEXT);

        press(activity, KeyEvent.KEYCODE_PROG_BLUE);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Subtitles", ((android.widget.TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString());
        RecyclerView rows = dialog.findViewById(R.id.rvChoices);
        // The first round picks English (row 1), the second Off (row 0); each round first checks
        // the rows' texts and whether Off is checked.
        for (int pick : new int[] {1, 0}) {
            layout(rows);
            android.widget.CheckedTextView off = (android.widget.CheckedTextView) rows.findViewHolderForAdapterPosition(0).itemView;
            android.widget.CheckedTextView english = (android.widget.CheckedTextView) rows.findViewHolderForAdapterPosition(1).itemView;
            assertEquals(Arrays.asList(activity.getString(R.string.player_subtitles_off), "English", pick == 1),
                    Arrays.asList(off.getText().toString(), english.getText().toString(), off.isChecked()));
            (pick == 1 ? english : off).performClick();
            // Waits up to 500 rounds of 20 ms for the text track selection to match the pick.
            for (int i = 0; i < 500 && activity.player.getCurrentTracks().isTypeSelected(androidx.media3.common.C.TRACK_TYPE_TEXT) != (pick == 1); i++) {
                Thread.sleep(20); // the playback thread selects again
                shadowOf(Looper.getMainLooper()).idle();
            }
            layout(rows);
            assertEquals(Arrays.asList(pick == 1, pick == 1), Arrays.asList(activity.player.getCurrentTracks()
                    .isTypeSelected(androidx.media3.common.C.TRACK_TYPE_TEXT), ((android.widget.CheckedTextView) rows
                    .findViewHolderForAdapterPosition(1).itemView).isChecked()));
        }
    }

    /** A group switch still waiting when a newer group is picked leaves that pick as it is and switches to nothing. */
    @Test
    public void aWaitingGroupSwitchOvertakenByANewerPickIsDropped() {
        VideoPlayerActivity_TV activity = play(101, "News One");
        // A fresh adapter with News and Sport replaces the activity's group adapter, and position
        // 1, Sport, becomes the selection.
        app.ui.ChannelAdapter2 groups = activity.groupAdapter = new app.ui.ChannelAdapter2(activity);
        com.albevo.wave_iptv.entity.GroupEntity news = new com.albevo.wave_iptv.entity.GroupEntity();
        news.id = groupId;
        news.originalName = "News";
        com.albevo.wave_iptv.entity.GroupEntity sport = new com.albevo.wave_iptv.entity.GroupEntity();
        sport.id = groupId + 1;
        sport.originalName = "Sport";
        groups.submitList(Arrays.asList(news, sport));
        Runnable switching = activity.playerListener;
        groups.selectPosition(1, false);

        // The task built here targets News, an older pick than Sport; after it runs the selection
        // stays at 1 and playerListener is the same object as before.
        new com.google.firebase.firestore.local.t_2(groups, news, "News", 0, 5).run();
        assertEquals(1, groups.selectedPosition);
        assertEquals(switching, activity.playerListener);
    }
}
