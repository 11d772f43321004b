package com.albevo.wave_iptv.utils.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Linear layout manager for D-pad lists: once the focus has moved past the first rows, the
 * focused row stays at a fixed fraction of the list (the focus ratio) and the list scrolls under
 * it, instead of the focus running to the edge.
 */
public class StickyFocusLinearLayoutManager extends LinearLayoutManager {

    public boolean stickyFocusEnabled = true;
    public boolean centerOnFocus;
    public boolean keepFocusVisible;

    private float focusRatio = 0.5f;
    private int focusOffset;
    private int stickyThreshold;

    public StickyFocusLinearLayoutManager() {
        super(null, RecyclerView.VERTICAL, false);
    }

    public StickyFocusLinearLayoutManager(Context context) {
        super(context, RecyclerView.VERTICAL, false);
    }

    public void setFocusRatio(float ratio) {
        focusRatio = Math.max(0f, Math.min(1f, ratio));
    }

    public void setCenterRatio(float ratio) {
        setFocusRatio(ratio);
    }

    public void setFocusAnchorFraction(float ratio) {
        setFocusRatio(ratio);
    }

    public void setFocusAnchorRatio(float ratio) {
        setFocusRatio(ratio);
    }

    public void setAnchorOffsetRatio(float ratio) {
        setFocusRatio(ratio);
    }

    public void setFocusOffsetRatio(float ratio) {
        setFocusRatio(ratio);
    }

    public void setStickyActivationAnchor(float ratio) {
        setFocusRatio(ratio);
    }

    /** Pixels added to the anchor line. */
    public void setFocusOffset(int px) {
        focusOffset = px;
    }

    /** Rows at the start of the list that scroll normally before the focus sticks. */
    public void setStickyThreshold(int items) {
        stickyThreshold = Math.max(0, items);
    }

    public void setFocusOffsetItems(int items) {
        setStickyThreshold(items);
    }

    public void setOffscreenItemCount(int items) {
        setStickyThreshold(items);
    }

    public void setStickyActivationOffset(int items) {
        setStickyThreshold(items);
    }

    public void setPrefetchItemCount(int items) {
        setInitialPrefetchItemCount(items);
    }

    public void setAnchorType(int items) {
        setStickyThreshold(items);
    }

    private int anchorLine() {
        int size = getOrientation() == VERTICAL
                ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        int start = getOrientation() == VERTICAL ? getPaddingTop() : getPaddingLeft();
        return start + (int) (size * focusRatio) + focusOffset;
    }

    /** Distance from the anchor line to the child's centre (positive: child below the line). */
    private int distanceToAnchor(View child) {
        int center = getOrientation() == VERTICAL
                ? (getDecoratedTop(child) + getDecoratedBottom(child)) / 2
                : (getDecoratedLeft(child) + getDecoratedRight(child)) / 2;
        return center - anchorLine();
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect,
                                                 boolean immediate, boolean focusedChildVisible) {
        if (!stickyFocusEnabled && !centerOnFocus) {
            return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
        }
        if (getPosition(child) < stickyThreshold && !centerOnFocus) {
            return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
        }
        int delta = distanceToAnchor(child);
        if (delta == 0) {
            return false;
        }
        int dx = getOrientation() == VERTICAL ? 0 : delta;
        int dy = getOrientation() == VERTICAL ? delta : 0;
        if (immediate) {
            parent.scrollBy(dx, dy);
        } else {
            parent.smoothScrollBy(dx, dy);
        }
        return true;
    }

    /** Scrolls so that position lands on the anchor line, without moving the focus. */
    public void centerOnPosition(RecyclerView recyclerView, int position) {
        if (position < 0 || getItemCount() == 0) {
            return;
        }
        int target = Math.min(position, getItemCount() - 1);
        View view = findViewByPosition(target);
        int half = view == null ? 0
                : (getOrientation() == VERTICAL ? view.getHeight() : view.getWidth()) / 2;
        int start = getOrientation() == VERTICAL ? getPaddingTop() : getPaddingLeft();
        scrollToPositionWithOffset(target, Math.max(0, anchorLine() - start - half));
    }

    /** Scrolls to position and focuses its row once it is laid out. */
    public void scrollToPositionSticky(RecyclerView recyclerView, int position) {
        centerOnPosition(recyclerView, position);
        recyclerView.post(() -> {
            View view = findViewByPosition(position);
            if (view != null) {
                view.requestFocus();
            }
        });
    }

    public void scrollToPositionWithFocus(RecyclerView recyclerView, int position) {
        scrollToPositionSticky(recyclerView, position);
    }

    public void setFocusedPosition(RecyclerView recyclerView, int position) {
        scrollToPositionSticky(recyclerView, position);
    }

    /** Scrolls to position; the focus follows only if it was inside the list. */
    public void scrollToPositionKeepingFocus(RecyclerView recyclerView, int position) {
        if (recyclerView.hasFocus() || keepFocusVisible) {
            scrollToPositionSticky(recyclerView, position);
        } else {
            centerOnPosition(recyclerView, position);
        }
    }
}
