package app.ui;

import com.albevo.wave_iptv.SerieDetailsActivity;

/**
 * Posted on the series details page after a return from the player (kind 3): the page goes back
 * to its top, then the follow-up step runs.
 */
public final class PostedRunnable implements Runnable {
    public final SerieDetailsActivity activity;
    public final Runnable next;
    public final int kind;

    public PostedRunnable(SerieDetailsActivity activity, Runnable next, int kind) {
        this.activity = activity;
        this.next = next;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        if (activity.detailsScrollView != null) activity.detailsScrollView.scrollTo(0, 0);
        next.run();
    }
}
