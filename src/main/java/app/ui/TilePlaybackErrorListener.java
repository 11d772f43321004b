/*
 * Player listener attached to one tile's ExoPlayer in the multi-screen view. Only playback errors
 * are handled; other listener events keep the interface defaults.
 */
package app.ui;

import android.app.Activity;
import android.util.Log;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class TilePlaybackErrorListener implements Player.Listener {
    public final VideoPlayerActivity_TV activity;
    public final ExoPlayer player;

    /**
     * The constructor takes the player first and the activity second, the reverse of the field
     * order.
     */
    public TilePlaybackErrorListener(ExoPlayer exoPlayer, VideoPlayerActivity_TV videoPlayerActivity_TV) {
        this.activity = videoPlayerActivity_TV;
        this.player = exoPlayer;
    }

    @Override
    public final void onPlayerError(PlaybackException playbackException) {
        int[] hiddenControlIds = VideoPlayerActivity_TV.hiddenControlIds;
        Activity activity = this.activity;
        // The log uses the activity's tag, so tile errors appear next to the player screen's other
        // messages.
        Log.w("VideoPlayerActivity_TV", "Multi-screen: tile playback error", playbackException);
        // The exception is only logged. Handling for this tile's player runs on the UI thread as
        // ChannelListUpdate2 action 24.
        activity.runOnUiThread(new ChannelListUpdate2(activity, this.player, 24));
    }
}
