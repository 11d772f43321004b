package app.ui;

import android.view.ViewTreeObserver;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.Collections;
import java.util.List;

/**
 * Global layout listener of the global search window (kind 1): when the window's height changes
 * (the on-screen keyboard opens or closes), the results layout is computed again.
 */
public final class GroupItem implements ViewTreeObserver.OnGlobalLayoutListener {
    public final GlobalSearchActivity activity;
    public final int kind;
    public int lastHeight = -1;

    public GroupItem(GlobalSearchActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onGlobalLayout() {
        if (activity.isFinishing() || activity.getWindow() == null) return;
        int height = activity.getWindow().getDecorView().getHeight();
        if (height == lastHeight) return;
        lastHeight = height;
        if (activity.resultsRecycler != null) {
            activity.updateResultsLayout();
        }
    }

    /** The search results listed (empty while no results adapter is set). */
    public List<Object> getItems() {
        AppRepositories adapter = activity.resultsAdapter;
        return adapter != null ? adapter.items : Collections.emptyList();
    }

    /** The result rows of the range are bound again (after the layout changed). */
    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        AppRepositories adapter = activity.resultsAdapter;
        if (adapter != null) {
            adapter.notifyItemRangeChanged(positionStart, itemCount);
        }
    }
}
