package com.albevo.wave_iptv;

import android.content.Context;
import android.util.AttributeSet;

import androidx.leanback.widget.VerticalGridView;

/** Vertical grid of the guide: one row per channel. */
public class ProgramGuideGridView extends VerticalGridView {
    public ProgramGuideGridView(Context context) {
        this(context, null);
    }

    public ProgramGuideGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scrolling stopped: the rows on screen redraw their cells (updates held back while scrolling). */
    public void onScrollIdle() {
        for (int i = 0; i < getChildCount(); i++) {
            android.view.View row = getChildAt(i).findViewById(com.apollogroup.tvplayer.R.id.row);
            if (row instanceof androidx.recyclerview.widget.RecyclerView) {
                androidx.recyclerview.widget.RecyclerView.Adapter<?> adapter = ((androidx.recyclerview.widget.RecyclerView) row).getAdapter();
                if (adapter != null && adapter.getItemCount() > 0) {
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                }
            }
        }
    }
}
