package app.ui;

import android.view.View;

import com.albevo.wave_iptv.M3ULoadingActivity;

/**
 * Posted step of the loading screen, chosen by kind. Kind 6: once the progress overlay is laid out,
 * the stop button shows and takes the focus, so a started load can be cancelled from the remote.
 */
public final class DelayedRefresh implements Runnable {
    public final M3ULoadingActivity activity;
    public final int kind;

    public DelayedRefresh(M3ULoadingActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            default: {
                // kind 6
                if (activity.isFinishing() || activity.isDestroyed() || activity.stopButton == null) return;
                activity.stopButton.setVisibility(View.VISIBLE);
                activity.stopButton.requestFocus();
                break;
            }
        }
    }
}
