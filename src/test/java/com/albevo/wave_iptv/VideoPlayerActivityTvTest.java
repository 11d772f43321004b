package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import app.ui.ChannelSwitchLogTask;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A live channel plays full screen; a channel switch plays the next one in the same player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlayerActivityTvTest {

    @org.junit.After
    public void endScreens() throws Exception {
        StandInPlaylistLoader.endScreens();
    }

    @Test
    public void channelPlaysAndSwitches() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity_TV.class)
                .putExtra("videoUrl", "http://127.0.0.1:8080/live/u/p/101.ts")
                .putExtra("channelId", "101").putExtra("channelName", "News").putExtra("actualGroupId", 3L);
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity_TV> player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup();
        VideoPlayerActivity_TV activity = player.get();

        assertEquals("http://127.0.0.1:8080/live/u/p/101.ts", uri(activity));
        // The channelId extra is the string "101"; the activity's current channel holds it as the
        // number 101.
        assertEquals(101, activity.currentChannel.id);

        ChaineTVEntity next = new ChaineTVEntity();
        next.id = 102;
        next.setUrl("http://127.0.0.1:8080/live/u/p/102.ts");
        // Runs the task directly on the test thread, with a one-entry list holding the next
        // channel, so the asserts below see its effect without idling the looper.
        new ChannelSwitchLogTask(activity, 1, Collections.singletonList(next), next, 0).run();

        assertEquals("http://127.0.0.1:8080/live/u/p/102.ts", uri(activity));
        assertEquals(102, activity.currentChannel.id);
        player.pause().stop().destroy(); // left open, a later test's application would recreate it
    }

    @Test
    public void aStallRestartKeepsTheReplayWhereItWas() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity_TV.class)
                .putExtra("videoUrl", "http://127.0.0.1:8080/live/u/p/101.ts")
                .putExtra("channelId", "101").putExtra("channelName", "News").putExtra("actualGroupId", 3L);
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity_TV> player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup();
        VideoPlayerActivity_TV activity = player.get();
        // Three hours back: the programme runs from start to start plus one hour, so it ended two
        // hours ago and only a replay can play it.
        long start = System.currentTimeMillis() - 3 * 3600_000L;
        activity.playTimeshift(new app.ui.ChannelEntity("1", "Film", "", start, start + 3600_000L, false), activity.currentChannel);
        String replay = uri(activity);
        // 600_000 ms is ten minutes into the replay, the position the restart must keep.
        activity.player.seekTo(600_000L);

        activity.restartStalledStream("position-stall");

        assertEquals(replay, uri(activity));
        assertEquals(600_000L, activity.player.getCurrentPosition());
        org.junit.Assert.assertTrue(activity.catchupMode);
        player.pause().stop().destroy();
    }

    private static String uri(VideoPlayerActivity_TV activity) {
        // Reads the URI of the player's current media item; a player with no item would throw a
        // NullPointerException here.
        return activity.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }
}
