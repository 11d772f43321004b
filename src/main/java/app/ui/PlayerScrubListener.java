/*
 * Connects a media3 TimeBar's scrubbing to the player activity. While the user scrubs, the seek
 * position display is updated and the controls are kept on screen. When scrubbing ends, the
 * controls are set to hide again after 1.5 seconds.
 */
package app.ui;

import android.os.Handler;

import androidx.media3.common.Player;
import androidx.media3.ui.TimeBar;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class PlayerScrubListener implements TimeBar.OnScrubListener {
    public final VideoPlayerActivity_TV player;

    public PlayerScrubListener(VideoPlayerActivity_TV videoPlayerActivity_TV) {
        this.player = videoPlayerActivity_TV;
    }

    @Override
    public final void onScrubMove(TimeBar timeBar, long j) {
        this.player.updateSeekPosition(j);
    }

    @Override
    public final void onScrubStart(TimeBar timeBar, long j) {
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.player;
        // The pending hide is cancelled, so the controls cannot disappear in the middle of a
        // scrub.
        videoPlayerActivity_TV.controlsHandler.removeCallbacks(videoPlayerActivity_TV.hideControlsRunnable);
        videoPlayerActivity_TV.updateSeekPosition(j);
        videoPlayerActivity_TV.setOverlayVisible(true);
    }

    @Override
    public final void onScrubStop(TimeBar timeBar, long j, boolean z) {
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.player;
        if (z) {
            Player exoPlayer = videoPlayerActivity_TV.player;
            // A cancelled scrub shows the player's current position rather than where the scrub
            // stopped; with no player, the scrub position is kept.
            j = exoPlayer != null ? exoPlayer.getCurrentPosition() : j;
        }
        videoPlayerActivity_TV.updateSeekPosition(j);
        Handler handler = videoPlayerActivity_TV.controlsHandler;
        // Removing before posting leaves only one pending hide, so it runs 1500 ms after the last
        // scrub ends.
        handler.removeCallbacks(videoPlayerActivity_TV.hideControlsRunnable);
        handler.postDelayed(videoPlayerActivity_TV.hideControlsRunnable, 1500L);
    }
}
