package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.SerieDetailsActivity;

/**
 * Next try of SerieDetailsActivity.focusItemWithRetry (kind 0), one attempt later.
 */
public final class FocusRetryRunnable implements Runnable {
    public final SerieDetailsActivity activity;
    public final RecyclerView list;
    public final int position;
    public final int attempt;
    public final int kind;

    public FocusRetryRunnable(SerieDetailsActivity activity, RecyclerView list, int position, int attempt, int kind) {
        this.activity = activity;
        this.list = list;
        this.position = position;
        this.attempt = attempt;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed() || list.getLayoutManager() == null) return;
        activity.focusItemWithRetry(list, position, attempt + 1);
    }
}
