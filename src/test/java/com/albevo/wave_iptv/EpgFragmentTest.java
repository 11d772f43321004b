/*
 * Robolectric tests of EpgFragment hosted in a bare FragmentActivity, with its DAOs replaced by
 * proxies from dao that record each call's arguments and return fixed results. Background work is
 * awaited by submitting an empty task to the fragment's backgroundExecutor, waiting on it, and
 * then idling the main looper so posted UI updates run. Longer waits go through
 * StandInPlaylistLoader.settle. Before each test the loader state is reset and ThreeTen time-zone
 * rules are loaded, and after each test its screens are ended. The tests cover channel and
 * programme loading, the day range asked for, the update banner, the preview's progress line,
 * retry after a failed load, catch-up URL parsing and replay resolution.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EpgFragmentTest {

    @org.junit.After
    public void endScreens() throws Exception {
        StandInPlaylistLoader.endScreens();
    }

    /** The app's start (AppInitializer) loads the time-zone rules the guide needs; an earlier test's data goes. */
    @org.junit.Before
    public void loadTimeZoneRules() throws Exception {
        StandInPlaylistLoader.reset();
        app.util.TimeZoneGuard.INSTANCE.initThreeTen(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @SuppressWarnings("unchecked")
    private static <T> T dao(Class<T> type, String method, Object result, List<Object[]> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            if (!m.getName().equals(method)) return null;
            calls.add(args);
            return result;
        });
    }

    @Test
    public void guideListsTheProgrammesOfTheTargetChannel() throws Exception {
        // Two channels, ids 1 and 2, with tvg ids news1.fr and news2.fr, and the intent below
        // targets id 2.
        ArrayList<Object> channels = new ArrayList<>();
        for (int id = 1; id <= 2; id++) {
            ChaineTVEntity channel = new ChaineTVEntity();
            channel.id = id;
            channel.name = "News " + id;
            channel.tvgId = "news" + id + ".fr";
            channels.add(channel);
        }
        ArrayList<Object> programs = new ArrayList<>();
        for (String title : new String[] {"Morning news", "Weather"}) {
            EPGEntity program = new EPGEntity();
            program.title = title;
            programs.add(program);
        }
        List<Object[]> calls = new ArrayList<>();
        EpgFragment fragment = new EpgFragment();
        // Both proxies share calls: index 0 is the channel query, index 1 the programme query, and
        // index 2 the day request made later.
        fragment.channelDao = dao(ChaineTVDao.class, "findAllByPlaylist", channels, calls);
        fragment.epgDao = dao(EPGDao.class, "getProgramsForChannelsInRange", programs, calls);

        Intent intent = new Intent().putExtra("extraWarmStartupEpg", true)
                .putExtra("targetChannelId", 2).putExtra("targetPlaylistId", 7L);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Two rounds of wait and idle, because the programme query is recorded only after the
        // channel query.
        for (int i = 0; i < 2; i++) {
            fragment.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Both queries get playlist id 7 from the intent, and the programme query receives only
        // the target channel's tvg id, which prints as [news2.fr].
        assertEquals(7L, calls.get(0)[0]);
        assertEquals(7L, calls.get(1)[0]);
        assertEquals("[news2.fr]", String.valueOf(calls.get(1)[1]));
        // The channel list shows both channels, while the programme list holds the two titles
        // themselves as its items.
        assertEquals(2, fragment.channelList.getAdapter().getCount());
        ListAdapter shown = fragment.programList.getAdapter();
        assertEquals(2, shown.getCount());
        assertEquals("Morning news", shown.getItem(0));
        assertEquals("Weather", shown.getItem(1));

        // the day selector asks for the whole chosen day (XMLTV times, UTC)
        java.time.LocalDate day = java.time.LocalDate.of(2024, 2, 10);
        fragment.requestProgramGuide(day);
        fragment.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        java.text.SimpleDateFormat xmltv = new java.text.SimpleDateFormat("yyyyMMddHHmmss Z", java.util.Locale.US);
        xmltv.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // The third call's arguments 2 and 3 are the range bounds. The day starts at local
        // midnight in the system zone and is formatted in UTC, so with the zone at UTC the range
        // runs from that day's 000000 +0000 to the next day's 000000 +0000, 24 h later.
        long dayStart = day.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(xmltv.format(new java.util.Date(dayStart)), calls.get(2)[2]);
        assertEquals(xmltv.format(new java.util.Date(dayStart + 24 * 3600_000L)), calls.get(2)[3]);

        // an EPG update in progress shows the banner until UPDATE_COMPLETE
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        // sendBroadcastSync runs the receivers before it returns, so the banner can be checked
        // without idling the looper.
        broadcasts.sendBroadcastSync(new Intent("com.albevo.wave_iptv.UPDATE_STATUS"));
        assertEquals(View.VISIBLE, fragment.updateOverlay.getVisibility());
        broadcasts.sendBroadcastSync(new Intent("com.albevo.wave_iptv.UPDATE_COMPLETE"));
        assertEquals(View.GONE, fragment.updateOverlay.getVisibility());
    }

    /** The line under the preview moves on while the guide stays open, and once its programme ends it follows the next one. */
    @Test
    public void thePreviewsProgressFollowsTheProgrammeOnAir() throws Exception {
        ChaineTVEntity channel = new ChaineTVEntity();
        channel.id = 1;
        channel.name = "News 1";
        channel.tvgId = "news1.fr";
        java.text.SimpleDateFormat xmltv = new java.text.SimpleDateFormat("yyyyMMddHHmmss Z", java.util.Locale.US);
        // The screen first (slow on a loaded machine), then the programmes on the real clock.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Read only after the activity is built, so slow setup does not use up the first
        // programme's 8 s.
        long now = System.currentTimeMillis();
        ArrayList<Object> programs = new ArrayList<>();
        // A short programme on air (a few seconds), then one of an hour.
        long[] bounds = {now - 1000L, now + 8000L, now + 3600_000L};
        for (int i = 0; i < 2; i++) {
            EPGEntity program = new EPGEntity();
            program.title = i == 0 ? "Flash" : "Weather";
            program.start = xmltv.format(new java.util.Date(bounds[i]));
            program.stop = xmltv.format(new java.util.Date(bounds[i + 1]));
            programs.add(program);
        }
        EpgFragment fragment = new EpgFragment();
        ArrayList<Object> channels = new ArrayList<>();
        channels.add(channel);
        fragment.channelDao = dao(ChaineTVDao.class, "findAllByPlaylist", channels, new ArrayList<>());
        fragment.epgDao = dao(EPGDao.class, "getProgramsForChannelsInRange", programs, new ArrayList<>());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        android.widget.ProgressBar bar = fragment.requireView().findViewById(com.apollogroup.tvplayer.R.id.programguide_detail_progress);
        android.widget.TextView left = fragment.requireView().findViewById(com.apollogroup.tvplayer.R.id.programguide_detail_progress_text);
        // Waits until both programmes are loaded before recording where the bar starts.
        StandInPlaylistLoader.settle(5000, () -> fragment.programs.size() == 2);
        int shown = bar.getProgress();

        // The guide's minute ticks: the bar moves on, then the hour's programme takes over.
        StandInPlaylistLoader.settle(5000, () -> {
            // Each poll moves the main looper's clock on by a minute, so the guide's timed updates
            // run without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1));
            return bar.getProgress() > shown;
        });
        assertTrue(bar.getProgress() > shown);
        // The 15 s limit outlasts Flash's 8 s on the real clock, and once Weather is on air it has
        // just under an hour left, read as 59 min.
        StandInPlaylistLoader.settle(15000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1));
            return "59 min left".equals(left.getText().toString());
        });
        assertEquals("59 min left", left.getText().toString());
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    /** A group's channels that can't be read: the guide says so, and asks once more a little later. */
    @Test
    public void aFailedChannelLoadToastsItsErrorAndIsTriedAgain() throws Exception {
        List<Object[]> calls = new ArrayList<>();
        EpgFragment fragment = new EpgFragment();
        // Every channel query is recorded and then throws SQLiteException, and epgDao is left
        // unset.
        fragment.channelDao = (ChaineTVDao) Proxy.newProxyInstance(ChaineTVDao.class.getClassLoader(), new Class<?>[] {ChaineTVDao.class}, (p, m, args) -> {
            if (!m.getName().equals("findAllByPlaylist")) return null;
            calls.add(args);
            throw new android.database.sqlite.SQLiteException("disk I/O error");
        });
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Waits up to 5 s for the error toast from the failed first load.
        StandInPlaylistLoader.settle(5000, () -> org.robolectric.shadows.ShadowToast.showedToast("Could not load the group's channels"));
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Could not load the group's channels"));

        // The day's guide asked for (the day selector): nothing shows, so it is asked again after a moment.
        fragment.requestProgramGuide(java.time.LocalDate.now());
        fragment.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        int asked = calls.size();
        // Moving the looper's clock on by 3 s runs the delayed retry, and the next wait lets its
        // query reach the proxy, so exactly one more call is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        fragment.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        assertEquals(asked + 1, calls.size());
    }

    @Test
    public void catchUpUrlsGiveBackTheirStreamId() {
        String replay = "http://host:8080/timeshift/user/pass/60/2024-01-01:20-00/1234.ts";
        // The stream id is the last path segment without its extension. A live path is not a
        // timeshift URL, a bare numeric segment still gives 1234, and a non-numeric name such as
        // news gives null.
        assertTrue(EpgFragment.isTimeshiftUrl(replay));
        assertEquals("1234", EpgFragment.extractStreamId(replay));
        assertFalse(EpgFragment.isTimeshiftUrl("http://host:8080/live/user/pass/1234.m3u8"));
        assertEquals("1234", EpgFragment.extractStreamId("http://host:8080/user/pass/1234"));
        assertNull(EpgFragment.extractStreamId("http://host:8080/live/user/pass/news.m3u8"));
    }

    @Test
    public void aFinishedProgrammeReplaysOnlyOnAnArchiveChannel() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EpgFragment fragment = new EpgFragment();
        com.albevo.wave_iptv.entity.PlaylistEntity account = new com.albevo.wave_iptv.entity.PlaylistEntity();
        account.serverUrl = "http://127.0.0.1:8080";
        account.username = "user";
        account.password = "pass";
        // playlistDao supplies the server, user name and password used in replay URLs, while
        // channelDao returns no channels.
        fragment.playlistDao = dao(com.albevo.wave_iptv.dao.PlaylistDao.class, "getPlaylist", account, new ArrayList<>());
        fragment.channelDao = dao(ChaineTVDao.class, "findAllByPlaylist", new ArrayList<>(), new ArrayList<>());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The initial load is awaited so it has finished before channels are added by hand.
        fragment.backgroundExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        for (int id = 1; id <= 2; id++) {
            ChaineTVEntity channel = new ChaineTVEntity();
            channel.id = id;
            channel.setUrl("http://127.0.0.1:8080/live/user/pass/10" + id + ".ts");
            // tvArchive is 0 for channel 1 and 1 for channel 2, so only channel 2 has an archive.
            channel.tvArchive = id - 1;
            fragment.channels.add(channel);
        }
        long start = java.time.Instant.parse("2024-02-10T20:00:00Z").toEpochMilli();

        // Channel 1 has no archive, so no activity is started and the latest toast says the replay
        // is not available.
        EpgFragment.resolveWatchStream(fragment, "1", null, start, start + 3600_000L, "News", "Evening", null, null, false, false, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Replay not available", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Channel 2 gets a timeshift URL built from the account's server and credentials, then 60,
        // then the start formatted yyyy-MM-dd:HH-mm in the default zone, then stream id 102 taken
        // from the channel's URL.
        EpgFragment.resolveWatchStream(fragment, "2", null, start, start + 3600_000L, "News", "Evening", null, null, false, false, false);
        shadowOf(Looper.getMainLooper()).idle();
        String format = new java.text.SimpleDateFormat("yyyy-MM-dd:HH-mm", java.util.Locale.US).format(new java.util.Date(start));
        assertEquals("http://127.0.0.1:8080/timeshift/user/pass/60/" + format + "/102.ts",
                shadowOf(activity).getNextStartedActivity().getStringExtra("videoUrl"));
    }
}
