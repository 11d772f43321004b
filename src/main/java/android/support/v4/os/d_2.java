/*
 * Runs one splash navigation step: it frees the activity's pendingTask slot if that slot still
 * holds this task, sets navigationDone, then runs the wrapped action when there is one.
 */
package android.support.v4.os;

import app.ui.UiActionRunnable;

import com.albevo.wave_iptv.SplashActivity;

/** Kind 2: the splash navigation step, posted after the minimum splash time. */
public final class d_2 implements Runnable {
    public final SplashActivity activity;
    public final UiActionRunnable action;
    public final int mode;
    public final int kind;

    public d_2(SplashActivity activity, UiActionRunnable action, int mode, int kind) {
        this.activity = activity;
        this.action = action;
        this.mode = mode;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // A newer task may already occupy pendingTask, so the slot is cleared only when it holds
        // this one.
        if (activity.pendingTask == this) {
            activity.pendingTask = null;
        }
        activity.navigationDone = true;
        if (action != null) {
            action.run();
        }
    }
}
