package app.ui;

import android.util.Log;

import androidx.media3.common.Player;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Autoplay listener of the film / episode player: the end of an episode moves on (through
 * EpisodeEndedTask on the main thread), and pausing keeps the watched position.
 */
public final class VideoPlayerHolder implements Player.Listener {
    public final VideoPlayerActivity activity;

    public VideoPlayerHolder(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state != Player.STATE_ENDED || !activity.isSeries || activity.autoplayInProgress) {
            return;
        }
        Log.d("VideoPlayerActivity", "autoplayListener: fin d'épisode");
        activity.autoplayInProgress = true;
        activity.handler.post(new EpisodeEndedTask(this, 0));
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        if (!isPlaying && activity.isSeries && activity.player != null && activity.player.getPlaybackState() == Player.STATE_READY) {
            activity.handler.post(new EpisodeEndedTask(this, 1));
        }
    }
}
