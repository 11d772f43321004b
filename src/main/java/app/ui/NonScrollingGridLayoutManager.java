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
}
