package app.ui;

import android.util.Log;

import com.albevo.wave_iptv.GlobalSearchActivity;

/**
 * Main-thread end of a failed actor search, for a request id. Kind 0 is the first batch: loading
 * stops and the empty state shows. Kind 1 is a later batch: only loading stops, and no further
 * page is offered. Failures of a request that is no longer active are ignored.
 */
public final class UiRunnable implements Runnable {
    public final GlobalSearchActivity activity;
    public final long requestId;
    public final int kind;

    public UiRunnable(GlobalSearchActivity activity, long requestId, int kind) {
        this.activity = activity;
        this.requestId = requestId;
        this.kind = kind;
    }

    @Override
    public void run() {
        GlobalSearchActivity activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed() || !activity.isActiveRequest(requestId)) {
            return;
        }
        Log.w("GlobalSearchActivity", "Actor search failed requestId=" + requestId);
        activity.searchInProgress = false;
        activity.resultsPending = true;
        if (activity.resultsAdapter != null) {
            activity.resultsAdapter.setLoading(false);
            activity.resultsAdapter.hasMore = false;
        }
        if (kind == 0) {
            activity.setLoadingVisible(false);
            activity.showEmptyState(activity.getEmptyMessage());
        }
    }
}
