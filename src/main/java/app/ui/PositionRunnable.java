package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.SerieDetailsActivity;

/**
 * Posted after a scroll of the series details screen: the row at position takes the focus,
 * in the season list (kind 0) or the episode list (kind 1), retrying while it is not laid out.
 */
public final class PositionRunnable implements Runnable {
    public final SerieDetailsActivity activity;
    public final int position;
    public final int kind;

    public PositionRunnable(SerieDetailsActivity activity, int position, int kind) {
        this.activity = activity;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void run() {
        RecyclerView list = kind == 0 ? activity.seasonRecyclerView : activity.episodesRecyclerView;
        if (list == null || list.getLayoutManager() == null) return;
        activity.focusItemWithRetry(list, position, 0);
    }
}
