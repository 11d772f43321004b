package com.albevo.wave_iptv;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/** Time ruler over the guide's rows; it scrolls sideways with them. */
public class ProgramGuideTimelineRow extends RecyclerView {
    public ProgramGuideTimelineRow(Context context) {
        this(context, null);
    }

    public ProgramGuideTimelineRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Horizontal scroll position (px from the window start). */
    public int getCurrentScrollOffset() {
        return computeHorizontalScrollOffset();
    }

    /** Scrolls so the ruler's offset becomes {@code offset} px; tiny moves (3 px or less) are skipped. */
    public void scrollTo(int offset, boolean smooth) {
        int dx = offset - getCurrentScrollOffset();
        if (Math.abs(dx) <= 3) {
            return;
        }
        if (getLayoutDirection() != LAYOUT_DIRECTION_LTR) {
            dx = -dx;
        }
        if (smooth) {
            smoothScrollBy(dx, 0);
        } else {
            scrollBy(dx, 0);
        }
    }
}
