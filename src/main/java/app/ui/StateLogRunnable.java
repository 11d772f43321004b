/*
 * Builds one debug line under the [STATE] prefix and the label: the player's playback state,
 * position over duration, current video and audio formats, and two activity fields.
 */
package app.ui;

import android.util.Log;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity;

/** Kind 4: logs the player state (position, formats, passthrough) under a label. */
public final class StateLogRunnable implements Runnable {
    public final VideoPlayerActivity activity;
    public final String label;
    public final int kind;

    public StateLogRunnable(VideoPlayerActivity activity, String label, int kind) {
        this.activity = activity;
        this.label = label;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The player is read once into a local, so the null check and every later call use the
        // same instance.
        ExoPlayer player = activity.player;
        if (player == null) {
            Log.d("VideoPlayerActivity", "[STATE] " + label + ": no player");
            return;
        }
        // Either format is null when the player has no such track selected; it then prints as
        // none.
        Format video = player.getVideoFormat();
        Format audio = player.getAudioFormat();
        Log.d("VideoPlayerActivity", "[STATE] " + label
                + " state=" + player.getPlaybackState()
                + " pos=" + player.getCurrentPosition() + "/" + player.getDuration()
                + " video=" + (video != null ? video.sampleMimeType + " " + video.width + "x" + video.height : "none")
                + " audio=" + (audio != null ? audio.sampleMimeType + " " + audio.channelCount + "ch" : "none")
                + " passthrough=" + activity.frameRateSwitchPending
                + " fps=" + activity.bufferedRatio);
    }
}
