package app.ui;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.player.FrameRatePreference;

/**
 * Small playback helpers working on VideoPlayerActivity_TV.
 */
public final class PlaybackHelper {

    public final VideoPlayerActivity_TV videoPlayer;

    public PlaybackHelper(VideoPlayerActivity_TV videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    /**
     * Reapplies the frame rate saved for the player; when nothing is saved (null), no rate is
     * applied.
     */
    public void applySelectedTrack() {

        FrameRatePreference frameRate = videoPlayer.loadSavedFrameRate();

        if (frameRate != null) {
            videoPlayer.applyFrameRate(frameRate);
        }
    }

    public void stopPlayback() {

        videoPlayer.stopPlayback();

    }

    /**
     * False when the activity does not report a live stream or there is no player. True only if
     * the current window is live or dynamic and the duration is unknown, unbounded or not
     * positive. Any exception counts as live.
     */
    public boolean isLiveStream() {
        Timeline.Window window = videoPlayer.currentWindow;

        if (!videoPlayer.isLiveStream()) return false;
        Player p = videoPlayer.player;
        if (p == null) return false;

        try {
            Timeline timeline = p.getCurrentTimeline();
            if (timeline != null && !timeline.isEmpty()) {
                int windowIndex = videoPlayer.player.getCurrentMediaItemIndex();
                // An unset index falls back to the last window; with 3 windows that is index 2.
                if (windowIndex == C.INDEX_UNSET) windowIndex = Math.max(0, timeline.getWindowCount() - 1);
                timeline.getWindow(windowIndex, window);
                if (!window.isLive() && !window.isDynamic) return false;
            }
            // vérifie aussi la durée
            long d = videoPlayer.player.getDuration();
            // A finite positive duration means on-demand content, even when the window was
            // reported live.
            if (d != C.TIME_UNSET && d != Long.MAX_VALUE && d > 0) return false;
        } catch (Exception e) {
            // en cas d'erreur, considéré comme un direct
        }
        return true;
    }

    private long lastNudgeTime;

    /**
     * Stall recovery of the live player: one renderer nudge every 10 s at most. True when the
     * stall was handled (nudged), false when the stream should be restarted instead.
     */
    public boolean handle(VideoPlayerActivity_TV activity, String reason) {
        long now = android.os.SystemClock.elapsedRealtime();
        if (now - lastNudgeTime < 10_000L) {
            return false;
        }
        lastNudgeTime = now;
        android.util.Log.d("VideoPlayerActivity_TV", "stall (" + reason + "): renderer nudge");
        return activity.nudgeVideoRenderer();
    }

    /** A catch-up / timeshift / replay URL rather than a live one. */
    public boolean isReplayUrl(String url) {
        return url != null && !app.framerate.FrameRateController.isLiveStream(url);
    }

    /** Re-applies the frame rate of the current video format (after the video track changed). */
    public void b() {
        videoPlayer.refreshFrameRate();
    }
}
