/*
 * LinearLayoutManager that, while stickyEnabled is set, handles requests to show a child by
 * scrolling the list until the child's centre sits on an anchor line. The line is placed at
 * stickyRatio of the padded length plus anchorOffset pixels. requestChildRectangleOnScreen and
 * scrollToAnchored both go through anchorLine and distanceToAnchor to updateFocus.
 * scrollToAnchored first jumps close to the position and then, after layout, makes the exact
 * correction.
 */
package com.albevo.wave_iptv.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Linear layout manager that keeps the focused item at a fixed fraction of the list (the sticky
 * ratio) while stickyEnabled is set.
 */
public class StickyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Defaults to false, which leaves the standard LinearLayoutManager scrolling in place.
     */
    public boolean stickyEnabled;

    /**
     * Fraction of the padded length, kept between 0 and 1; 0.5 puts the anchor in the middle.
     */
    private float stickyRatio = 0.5f;
    /**
     * Pixel shift added after the ratio; it may be negative and is not clamped.
     */
    private int anchorOffset;

    public StickyLinearLayoutManager() {
        this(RecyclerView.VERTICAL);
    }

    public StickyLinearLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    public void setOrientationMode(int orientation) {
        setOrientation(orientation);
    }

    public void setStickyRatio(float ratio) {
        // Clamps the value, so 1.4 becomes 1.0 and -0.2 becomes 0.
        stickyRatio = Math.max(0f, Math.min(1f, ratio));
    }

    public void setAnchorFraction(float ratio) {
        setStickyRatio(ratio);
    }

    public void setAnchorOffset(int px) {
        anchorOffset = px;
    }

    private int anchorLine() {
        boolean vertical = getOrientation() == VERTICAL;
        int size = vertical ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        // Example (vertical): height 1000 with padding 40 top and 60 bottom gives size 900; ratio
        // 0.5 and offset 0 put the line at 40 + 450 = 490.
        return (vertical ? getPaddingTop() : getPaddingLeft()) + (int) (size * stickyRatio) + anchorOffset;
    }

    private int distanceToAnchor(View child) {
        // Uses decorated bounds so that item decorations count towards the child's extent.
        int center = getOrientation() == VERTICAL
                ? (getDecoratedTop(child) + getDecoratedBottom(child)) / 2
                : (getDecoratedLeft(child) + getDecoratedRight(child)) / 2;
        // Positive when the centre lies past the line. Example: top 700 and bottom 800 give a
        // centre of 750, so 750 - 490 = 260.
        return center - anchorLine();
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect,
                                                 boolean immediate, boolean focusedChildVisible) {
        if (!stickyEnabled) {
            return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
        }
        // Non-immediate requests scroll smoothly. Returning true tells RecyclerView the request
        // was handled, so it does not scroll by itself.
        updateFocus(parent, child, !immediate);
        return true;
    }

    /** Moves child to the anchor line, smoothly when smooth is set. */
    public void updateFocus(RecyclerView recyclerView, View child, boolean smooth) {
        int delta = distanceToAnchor(child);
        // Skips a zero-length scroll when the child is already on the line.
        if (delta == 0) {
            return;
        }
        // Scrolls only along the orientation axis. Scrolling by a positive delta moves the content
        // back, so in the example scrollBy(0, 260) brings the centre from 750 to 490.
        int dx = getOrientation() == VERTICAL ? 0 : delta;
        int dy = getOrientation() == VERTICAL ? delta : 0;
        if (smooth) {
            recyclerView.smoothScrollBy(dx, dy);
        } else {
            recyclerView.scrollBy(dx, dy);
        }
    }

    /** Scrolls position near the anchor line; the exact placement follows after layout. */
    public void scrollToAnchored(RecyclerView recyclerView, int position) {
        // Positions outside the adapter range are ignored without scrolling.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        // The offset is measured from the start padding and places the item's leading edge, not
        // its centre, on the line; in the example it is 490 - 40 = 450. Negative results are
        // clamped to 0.
        scrollToPositionWithOffset(position, Math.max(0, anchorLine()
                - (getOrientation() == VERTICAL ? getPaddingTop() : getPaddingLeft())));
        // Runs after the pending layout, when the item has a view; updateFocus then shifts it by
        // half its size without animation. If the item is still not laid out, nothing more
        // happens.
        recyclerView.post(() -> {
            View view = findViewByPosition(position);
            if (view != null) {
                updateFocus(recyclerView, view, false);
            }
        });
    }

    /** Name the focus-restore code uses for scrollToAnchored. */
    public void scrollToPositionSticky(RecyclerView recyclerView, int position) {
        // Same behaviour as scrollToAnchored; callers can use either name.
        scrollToAnchored(recyclerView, position);
    }
}
