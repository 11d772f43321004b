/*
 * Runs a delayed display refresh switch for a FrameRateController. If it is still the controller's
 * current pending switch and the manager is enabled, it stamps the switch time and hands rate and
 * source to the video player. The manager's callback, or else the controller itself, then records
 * the result.
 */
package app.framerate;

import android.os.SystemClock;
import android.util.Log;

import app.player.FrameRatePreference;

import java.util.Locale;

/**
 * A display refresh switch waiting for its delay: when it runs, the live player asks the display
 * for the rate and the controller locks on it.
 */
public final class PendingSwitch implements Runnable {
    public final FrameRateController controller;
    public final float rate;
    public final String source;

    public PendingSwitch(FrameRateController controller, float rate, String source) {
        this.controller = controller;
        this.rate = rate;
        this.source = source;
    }

    @Override
    public void run() {
        FrameRateController controller = this.controller;
        // A newer switch has replaced this one in pendingSwitch, so this stale run does nothing.
        if (controller.pendingSwitch != this) {
            return;
        }
        controller.pendingSwitch = null;
        if (controller.manager == null || !controller.manager.enabled) {
            return;
        }
        controller.manager.lastSwitchTime = SystemClock.elapsedRealtime();
        controller.host.videoPlayer.applyFrameRate(new FrameRatePreference(rate, source));
        if (controller.manager.callback != null) {
            controller.manager.callback.applyAutoFramerate(rate);
        } else {
            // Without a callback, the controller locks on this rate itself and drops its pending
            // candidate.
            controller.lockActive = true;
            controller.lockedFrameRate = rate;
            controller.lockedSource = source;
            controller.pendingSource = null;
            controller.pendingRate = 0f;
        }
        Log.i("AutoFramerateCtrl", String.format(Locale.US, "Auto-framerate appliqué: %.3f fps via %s", rate, source));
    }
}
