package app.ui;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid layout manager that never scrolls vertically (its parent scrolls).
 */
public final class NonScrollingGridLayoutManager extends GridLayoutManager {

    public NonScrollingGridLayoutManager(int spanCount) {
        super(null, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    /** Optional focus rule applied before the default focus search. */
    public GridFocusHandler focusHandler;

    @Override
    public android.view.View onInterceptFocusSearch(android.view.View focused, int direction) {
        if (focusHandler != null) {
            android.view.View target = focusHandler.interceptFocusSearch(this, getSpanCount(), focused, direction);
            if (target != null) return target;
        }
        return super.onInterceptFocusSearch(focused, direction);
    }
}
