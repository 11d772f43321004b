package app.ui;

import android.content.Context;

/**
 * Scrolling and deceleration always take spanCount ms, and the target snaps to the start (-1).
 */
public final class FixedLayoutManager extends androidx.recyclerview.widget.LinearSmoothScroller {
    public final int spanCount;

    public FixedLayoutManager(int i, Context context) {
        super(context);
        this.spanCount = i;
    }

    @Override
    public final int calculateTimeForScrolling(int i) {
        return this.spanCount;
    }

    @Override
    public final int calculateTimeForDeceleration(int i) {
        return this.spanCount;
    }

    @Override
    public final int getVerticalSnapPreference() {
        return -1;
    }
}
