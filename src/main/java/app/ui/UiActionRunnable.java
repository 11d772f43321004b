package app.ui;

import android.app.Activity;

/**
 * UI actions bound to a screen. Kind 10: runs the wrapped action unless the activity is already
 * finishing or destroyed.
 */
public final class UiActionRunnable implements Runnable {
    public final Object target;
    public final Object argument;
    public final int kind;

    public UiActionRunnable(Object target, Object argument, int kind) {
        this.target = target;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Activity activity = (Activity) this.target;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ((Runnable) this.argument).run();
    }
}
