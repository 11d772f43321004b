package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.GlobalSearchActivity;

/**
 * Focus rule of the global search grid: moving up from the first row goes to the selected filter
 * button instead of leaving the grid at random.
 */
public final class GridFocusHandler {
    public final GlobalSearchActivity activity;

    public GridFocusHandler(GlobalSearchActivity activity) {
        this.activity = activity;
    }

    /** The view to focus instead of the default search result, or null to keep the default. */
    public View interceptFocusSearch(RecyclerView.LayoutManager layoutManager, int spanCount, View focused, int direction) {
        if (direction != View.FOCUS_UP || focused == null) return null;
        View item = layoutManager.findContainingItemView(focused);
        if (item == null) return null;
        int position = layoutManager.getPosition(item);
        if (position >= 0 && position < spanCount && activity.defaultFilterButton != null) {
            return activity.defaultFilterButton;
        }
        return null;
    }
}
