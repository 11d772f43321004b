/*
 * Holds the EPG fragment, a main-looper Handler and the timing values for an idle timeout.
 * resetTimeout moves the pending RecoveryController's deadline to resetDelayMs (5000 ms) past the
 * current uptime, and does nothing when no task is pending.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.albevo.wave_iptv.EpgFragment;

public final class EpgTimeoutController {

    public final EpgFragment fragment;
    public final Handler handler;
    public RecoveryController pendingTask;
    public final long idleTimeoutMs;
    public final long resetDelayMs;

    public EpgTimeoutController(EpgFragment fragment) {
        this.fragment = fragment;
        this.handler = new Handler(Looper.getMainLooper());
        this.idleTimeoutMs = 120L;
        this.resetDelayMs = 5000L;
    }

    public void resetTimeout() {
        RecoveryController controller = pendingTask;
        if (controller != null) {
            // uptimeMillis stops during deep sleep, so the deadline does not run down while the
            // device sleeps.
            controller.deadline = SystemClock.uptimeMillis() + ((EpgTimeoutController) controller.timeoutController).resetDelayMs;
        }
    }
}
