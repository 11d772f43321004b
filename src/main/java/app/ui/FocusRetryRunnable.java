package app.ui;

import com.albevo.wave_iptv.ActorDetailsActivity;

/** Retries moving focus to the pending card of the actor page (kind 0). */
public final class FocusRetryRunnable implements Runnable {
    public final ActorDetailsActivity activity;
    public final int kind;

    public FocusRetryRunnable(ActorDetailsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.retryFocus();
        }
    }
}
