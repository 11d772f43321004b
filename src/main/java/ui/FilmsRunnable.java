package ui;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Debounced step of the films screen; kind 0 gives the focus back to the grid (the last call of
 * a burst of scheduleFocusRestore).
 */
public final class FilmsRunnable implements Runnable {
    public final FilmsActivity activity;
    public final int kind;

    public FilmsRunnable(FilmsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.pendingFocusTask = null;
        activity.restoreFocus();
    }
}
