package app.framerate;

import android.os.SystemClock;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Playback position of the live player sampled over time, so frame rate checks can tell a
 * stalled stream from a playing one.
 */
public final class PositionTracker {
    public final VideoPlayerActivity_TV activity;
    public long lastPositionMs = -1L;
    public long lastSampleTime;

    public PositionTracker(VideoPlayerActivity_TV activity) {
        this.activity = activity;
    }

    /** Samples the position; true when it moved since the previous sample. */
    public boolean sample() {
        long position = activity.player != null ? activity.player.getCurrentPosition() : -1L;
        boolean moved = lastPositionMs >= 0 && position != lastPositionMs;
        lastPositionMs = position;
        lastSampleTime = SystemClock.elapsedRealtime();
        return moved;
    }
}
