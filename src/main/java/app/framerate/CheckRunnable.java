package app.framerate;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.ExoPlayer;

/**
 * Kind 0: the controller's periodic check. A rate cached for the URL is offered first; then the
 * player's video format is applied. While the player has no video format yet the check comes
 * back every second, ten times at most.
 */
public final class CheckRunnable implements Runnable {
    public final FrameRateController controller;
    public final int kind;

    public CheckRunnable(FrameRateController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        FrameRateController controller = this.controller;
        if (!controller.isEnabled()) {
            return;
        }
        CachedRate cached = controller.getCachedEntry();
        if (cached != null) {
            controller.submitFrameRate("urlcache/" + cached.source, cached.rate);
        }
        ExoPlayer player = controller.host.videoPlayer.player;
        Format format = player != null ? player.getVideoFormat() : null;
        if (format != null) {
            controller.applyFormat(format, "VideoFormat");
            controller.retryCount = 0;
        } else if (player != null && controller.retryCount++ < 10) {
            controller.getHandler().postDelayed(this, 1000L);
        }
    }
}
