package app.ui;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid layout manager whose T0 override always returns false.
 */
public final class NonScrollingGridLayoutManager extends GridLayoutManager {

    public NonScrollingGridLayoutManager(int spanCount) {
        super(spanCount);
    }

    @Override
    public boolean T0() {
        return false;
    }
}
