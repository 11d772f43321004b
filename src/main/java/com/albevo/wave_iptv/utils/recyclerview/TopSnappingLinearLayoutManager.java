package com.albevo.wave_iptv.utils.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Linear layout manager whose smooth scrolls stop with the target row at the top of the list
 * instead of at the nearest edge.
 */
public class TopSnappingLinearLayoutManager extends LinearLayoutManager {

    public TopSnappingLinearLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        Context context = recyclerView.getContext();
        LinearSmoothScroller scroller = new LinearSmoothScroller(context) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    /** Jumps so that the item at position sits at the top of the list. */
    public void scrollToTop(RecyclerView recyclerView, int position) {
        if (recyclerView.getAdapter() == null || position < 0 || position >= recyclerView.getAdapter().getItemCount()) {
            return;
        }
        scrollToPositionWithOffset(position, 0);
    }
}
