package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 20: a film or an episode reaches the player with its stream URL and resume position. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlayerActivityTest {

    private static VideoPlayerActivity start(Intent intent) {
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("userId", 1L).putExtra("playlistId", 2L);
    }

    @Test
    public void filmPlaysItsUrlFromSavedProgress() {
        String url = "http://127.0.0.1:8080/movie/u/p/42.mkv";
        VideoPlayerActivity activity = start(intent().putExtra("filmId", 42).putExtra("videoUrl", url)
                .putExtra("start_position", 90_000L).putExtra("should_resume", true));

        assertEquals(url, activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(90_000L, activity.player.getCurrentPosition());
        assertTrue(activity.player.getPlayWhenReady());
    }

    @Test
    public void episodeUrlIsBuiltFromServerCredentials() {
        VideoPlayerActivity activity = start(intent().putExtra("episodeId", "777").putExtra("serieId", 5)
                .putExtra("container_extension", "").putExtra("serverUrl", "http://127.0.0.1:8080/")
                .putExtra("username", "u").putExtra("password", "p"));

        assertEquals("http://127.0.0.1:8080/series/u/p/777.mp4",
                activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(0L, activity.player.getCurrentPosition());
    }

    @Test
    public void savedProgressIsIgnoredWithoutShouldResume() {
        VideoPlayerActivity activity = start(intent().putExtra("filmId", 42)
                .putExtra("videoUrl", "http://127.0.0.1:8080/movie/u/p/42.mp4").putExtra("start_position", 90_000L));

        assertEquals(0L, activity.player.getCurrentPosition());
    }

    @Test
    public void episodeWithoutCredentialsClosesThePlayer() {
        VideoPlayerActivity activity = start(intent().putExtra("episodeId", "777"));

        assertTrue(activity.isFinishing());
        assertNull(activity.player);
    }
}
