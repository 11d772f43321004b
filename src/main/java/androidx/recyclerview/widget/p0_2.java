package androidx.recyclerview.widget;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Smooth scroller of the series details screen's episode list (kind 2): the target row stops at
 * the top of the list, at a calm speed.
 */
public final class p0_2 extends LinearSmoothScroller {
    public final LinearLayoutManager layoutManager;
    public final int kind;

    public p0_2(LinearLayoutManager layoutManager, Context context, int kind) {
        super(context);
        this.layoutManager = layoutManager;
        this.kind = kind;
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return 60f / displayMetrics.densityDpi;
    }
}
