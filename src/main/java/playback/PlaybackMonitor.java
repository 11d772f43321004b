package playback;

import android.os.Handler;
import android.os.Looper;

import androidx.leanback.app.p_2;

import app.ui.PlaybackHelper;

/**
 * Playback health poll of the TV player: every intervalMs a p_2 tick (kind 8) checks the player for
 * position, render and buffering stalls and nudges or restarts the stream. The fields hold the
 * limits and the tick's bookkeeping between runs.
 */
public final class PlaybackMonitor {
    public final PlaybackHelper helper;
    public final Handler handler;
    public final long intervalMs = 1000L;
    public final long positionStallMs = 8000L;
    public final long directLinkPositionStallMs = 15000L;
    public final long bufferingTimeoutMs = 15000L;
    public final long directLinkBufferingTimeoutMs = 25000L;
    public final long renderStallMs = 3000L;
    public final long nudgeCooldownMs = 5000L;

    public volatile boolean active;
    public long bufferingStartTime = -9223372036854775807L;
    public long lastProgressTime = -9223372036854775807L;
    public long lastPositionMs = -9223372036854775807L;
    public long renderStallStartTime;
    public long lastRenderedFrames = -1L;
    public long lastNudgeTime;
    public int nudgeCount;

    private final p_2 tick = new p_2(this, 8);

    public PlaybackMonitor(PlaybackHelper helper) {
        this.helper = helper;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /** Starts polling with fresh baselines; a running poll is restarted. */
    public void start() {
        stop();
        bufferingStartTime = -9223372036854775807L;
        lastProgressTime = -9223372036854775807L;
        lastPositionMs = -9223372036854775807L;
        renderStallStartTime = 0L;
        lastRenderedFrames = -1L;
        lastNudgeTime = 0L;
        nudgeCount = 0;
        active = true;
        handler.postDelayed(tick, intervalMs);
    }

    public void stop() {
        active = false;
        handler.removeCallbacks(tick);
    }
}
