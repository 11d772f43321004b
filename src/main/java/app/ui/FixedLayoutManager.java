package app.ui;

import android.content.Context;

/**
 * e and f return spanCount for every position, and i always returns -1.
 */
public final class FixedLayoutManager extends androidx.recyclerview.widget.l0 {
    public final int spanCount;

    public FixedLayoutManager(int i, Context context) {
        super(context);
        this.spanCount = i;
    }

    @Override
    public final int e(int i) {
        return this.spanCount;
    }

    @Override
    public final int f(int i) {
        return this.spanCount;
    }

    @Override
    public final int i() {
        return -1;
    }
}
