/*
 * Runnable for a progress bar: the one-argument constructor selects mode 0, which sets the
 * progress to 0 and then to 100 in one run.
 */
package app.ui;

import android.widget.ProgressBar;

/**
 * Runnable acting on a progress bar: mode 0 sets it to 0 then 100.
 */
public final class ProgressUpdater implements Runnable {
    public final ProgressBar progressBar;
    public final int mode;

    /**
     * The mode is decided by which constructor is used, not by what the caller passes.
     */
    public ProgressUpdater(ProgressBar progressBar) {
        this.mode = 0;
        this.progressBar = progressBar;
    }

    public ProgressUpdater(ProgressBar progressBar, int mode) {
        this.mode = 1;
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> {
                ProgressBar bar = progressBar;
                bar.setProgress(0);
                bar.setProgress(100);
            }
            default -> {
                ProgressBar bar = progressBar;
                bar.isIndeterminate();
            }
        }
    }
}
