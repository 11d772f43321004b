/*
 * Performs a deferred seek to a fixed position on the video player activity's player, and the
 * action code chooses the guard. Action 0 seeks only while playback is running. Any other value
 * seeks only once the player is ready, then starts playback and reports the start to the activity.
 */
package app.ui;

import androidx.media3.common.Player;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class SeekRunnable implements Runnable {
    public final VideoPlayerActivity activity;
    public final long position;
    public final int action;

    public SeekRunnable(VideoPlayerActivity videoPlayerActivity, long position, int i) {
        this.action = i;
        this.activity = videoPlayerActivity;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                VideoPlayerActivity videoPlayerActivity = this.activity;
                Player player = videoPlayerActivity.player;
                // A null or paused player makes this a no-op, so a task that runs after playback
                // stopped changes nothing.
                if (player != null && player.isPlaying()) {
                    videoPlayerActivity.player.seekTo(this.position);
                }
                return;
            }
            default: {
                VideoPlayerActivity videoPlayerActivity2 = this.activity;
                Player player2 = videoPlayerActivity2.player;
                // State 3 is Player.STATE_READY. A player that is buffering or idle is skipped,
                // not retried, and onPlaybackStarted is not called.
                if (player2 != null && player2.getPlaybackState() == 3) {
                    videoPlayerActivity2.player.seekTo(this.position);
                    videoPlayerActivity2.player.setPlayWhenReady(true);
                    videoPlayerActivity2.onPlaybackStarted();
                }
                return;
            }
        }
    }
}
