/*
 * Turns held LEFT/RIGHT key presses into accumulated seeks. Each ACTION_DOWN adds a step to
 * seekPositionMs. The real seekTo runs at most once per 140 ms and is skipped for moves under 400
 * ms, and a 90 ms debounced seekRunnable takes over once key events stop. Playback is paused while
 * seeking and resumed only if it was playing beforehand. setPlayer must be called before keys have
 * any effect, and it resets all pending state.
 */
package app.player.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.Player;

import app.ui.MultiTaskRunnable;

/**
 * Accelerated seek support for key-held LEFT/RIGHT navigation.
 */
public final class SeekKeyListener implements View.OnKeyListener {

    /**
     * Hold time picks the last threshold it reaches and the multiplier at the same index. Held
     * 3000 ms, it passes 2500, so each step is 6 × 10 s = 60 s; under 1200 ms a step stays at 10
     * s.
     */
    public static final long[] SEEK_THRESHOLDS_MS = {0L, 1200L, 2500L, 4500L};
    public static final long[] SEEK_MULTIPLIERS = {1L, 3L, 6L, 9L};

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final MultiTaskRunnable seekRunnable = new MultiTaskRunnable(this, 14);
    public Player player;
    public boolean seekPending;
    public boolean resumePending;
    public boolean seekFromKey;
    public long seekPositionMs;
    /**
     * TIME_UNSET means no seek has been applied yet, so the next seekToPending seeks
     * unconditionally.
     */
    public long lastSeekPositionMs = C.TIME_UNSET;
    public long lastSeekTimeMs;

    public void setPlayer(Player player) {
        seekFromKey = false;
        handler.removeCallbacks(seekRunnable);
        this.player = player;
        seekPending = false;
        resumePending = false;
        if (player == null) {
            lastSeekPositionMs = C.TIME_UNSET;
            return;
        }
        seekPositionMs = Math.max(0L, player.getCurrentPosition());
        lastSeekPositionMs = seekPositionMs;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Player p = player;
        if (p == null) {
            return false;
        }
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            return false;
        }
        if (!p.isCommandAvailable(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM)) {
            return false;
        }
        long duration = p.getDuration();
        if (duration == C.TIME_UNSET || duration <= 0) {
            return false;
        }
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            boolean forward = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
            if (!seekPending) {
                // If seekFromKey is still true, an earlier target was never applied, so the new
                // press continues from it instead of from the player's not-yet-updated position.
                boolean hadPending = seekFromKey;
                seekFromKey = false;
                handler.removeCallbacks(seekRunnable);
                seekPending = true;
                seekPositionMs = hadPending ? seekPositionMs : Math.max(0, p.getCurrentPosition());
                if (lastSeekPositionMs == C.TIME_UNSET) {
                    lastSeekPositionMs = seekPositionMs;
                }
                boolean canPause = p.isCommandAvailable(Player.COMMAND_PLAY_PAUSE);
                // resumePending is only ever set here, never cleared, so a second press while this
                // listener has playback paused keeps the earlier "was playing" state.
                if (!resumePending) {
                    resumePending = p.isPlaying() && canPause;
                }
                if (p.isPlaying() && canPause) {
                    p.pause();
                }
                if (hadPending) {
                    lastSeekTimeMs = SystemClock.elapsedRealtime();
                }
            }
            // Key repeats keep the original down time, so holdDuration grows while the key is held
            // and the multiplier ramps up.
            long holdDuration = SystemClock.uptimeMillis() - event.getDownTime();
            long multiplier = 1;
            for (int i = SEEK_THRESHOLDS_MS.length - 1; i >= 0; i--) {
                if (holdDuration >= SEEK_THRESHOLDS_MS[i]) {
                    multiplier = SEEK_MULTIPLIERS[i];
                    break;
                }
            }
            long seekIncrementMs = 10000L * multiplier;
            if (!forward) {
                seekIncrementMs = -seekIncrementMs;
            }
            long nextPosition = seekPositionMs + seekIncrementMs;
            // The target is clamped to [0, duration]; from 5000, a backward step of 10000 stops at
            // 0.
            if (seekIncrementMs >= 0) {
                seekPositionMs = Math.min(nextPosition, duration);
            } else {
                seekPositionMs = Math.max(0, nextPosition);
            }
            seekFromKey = true;
            handler.removeCallbacks(seekRunnable);
            // Every event cancels and reposts the runnable, so it fires only after 90 ms with no
            // key events.
            handler.postDelayed(seekRunnable, 90L);
            long nowMs = SystemClock.elapsedRealtime();
            if (nowMs - lastSeekTimeMs >= 140L) {
                seekToPending(false);
            }
            return true;
        }
        if (action == KeyEvent.ACTION_UP) {
            if (seekPending) {
                seekPending = false;
                // If the pending target is within 400 ms of the last applied seek, there is
                // nothing to seek, so the runnable is cancelled and playback resumes at once.
                // Otherwise the runnable is posted again to run after 90 ms.
                boolean withinSlop = lastSeekPositionMs != C.TIME_UNSET
                        && Math.abs(seekPositionMs - lastSeekPositionMs) < 400;
                if (withinSlop) {
                    seekFromKey = false;
                    handler.removeCallbacks(seekRunnable);
                    Player playerToResume = player;
                    if (playerToResume != null && resumePending
                            && playerToResume.isCommandAvailable(Player.COMMAND_PLAY_PAUSE)) {
                        resumePending = false;
                        playerToResume.play();
                    }
                } else {
                    seekFromKey = true;
                    handler.removeCallbacks(seekRunnable);
                    handler.postDelayed(seekRunnable, 90L);
                }
            }
            return true;
        }
        return false;
    }

    public void seekToPending(boolean allowResume) {
        Player p = player;
        if (p == null || !p.isCommandAvailable(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM)) {
            return;
        }
        long positionMs = seekPositionMs;
        // Moves under 400 ms are skipped: with 60000 last applied and a target of 60300, no seekTo
        // happens, though the throttle time still updates.
        if (lastSeekPositionMs == C.TIME_UNSET
                || Math.abs(positionMs - lastSeekPositionMs) >= 400) {
            p.seekTo(positionMs);
            lastSeekPositionMs = positionMs;
        }
        lastSeekTimeMs = SystemClock.elapsedRealtime();
        // Playback resumes only when the caller allows it and no key is held, so throttled seeks
        // during a hold keep playback paused.
        if (allowResume && !seekPending) {
            Player playerToResume = player;
            if (playerToResume != null && resumePending
                    && playerToResume.isCommandAvailable(Player.COMMAND_PLAY_PAUSE)) {
                resumePending = false;
                playerToResume.play();
            }
        }
    }
}
