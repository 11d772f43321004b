package androidx.leanback.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout manager of a leanback grid (`q`): items in `S` rows along orientation `r` (0 horizontal,
 * 1 vertical), the focused position `C` / sub-position `D`, the flags `z` and the pending focus
 * moves `F`.
 */
public class b0_2 extends RecyclerView.LayoutManager {
    /** Shared bounds buffer of E-style size queries. */
    public static final Rect f0 = new Rect();

    public final BaseGridView q;
    public int r;
    public final Edges s = new Edges();
    public final Counts t = new Counts();
    /** Offset between the indices the grid uses and adapter positions. */
    public int u;
    public final Views y = new Views();
    public int z;
    public a1_2 B;
    public int C = -1;
    public int D;
    public y_2 F;
    /** Visibility forced on every child, -1 for none. */
    public int H = -1;
    public int I;
    public int S = 1;
    public final Flow U = new Flow();
    public final Axes W = new Axes();
    public final l2_2 b0 = new l2_2();
    public w0_2 c0;
    public final Children a = new Children();
    public OnChildSelectedListener selectedListener;
    /** Size of one row across the main axis, and the space between rows. */
    public int rowSize;
    public int rowSpacing;

    public b0_2(BaseGridView grid, int orientation) {
        this.q = grid;
        this.r = orientation;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new x_2(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return new x_2(params);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams params) {
        return params instanceof x_2;
    }

    @Override
    public boolean canScrollHorizontally() {
        return r == 0;
    }

    @Override
    public boolean canScrollVertically() {
        return r == 1;
    }

    /**
     * Lays the items out one after another until the main axis is full, from the first item laid out
     * before, or from the selected item `C` when that one is not wholly in view.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        y.a = recycler;
        t.g = state.isPreLayout();
        View selected = findViewByPosition(C);
        int first = Math.max(selected == null || s.b(selected) > (r == 0 ? getWidth() : getHeight())
                ? Math.min(C, state.getItemCount() - 1) : getPosition(getChildAt(0)), 0);
        detachAndScrapAttachedViews(recycler);
        G1();
        int size = r == 0 ? getWidth() : getHeight();
        int edge = W.d.j;
        for (int position = first; position < state.getItemCount() && edge < size; position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int length = r == 0 ? Z0(view) : Y0(view);
            k1(view, 0, edge, edge + length, c1(0) + W.e.j);
            edge += length;
        }
    }

    /** Attaches view at index; a disappearing view stays only for its animation. */
    public void b(int index, View view, boolean disappearing) {
        if (disappearing) {
            addDisappearingView(view, index);
        } else {
            addView(view, index);
        }
    }

    /** True while the grid has focus: focus moves then land on focusable views only. */
    public boolean R() {
        return q.hasFocus();
    }

    /** Focus sub-position of focused inside view; items here have one focus position, 0. */
    public static int g1(View view, View focused) {
        return 0;
    }

    /** Tells the selection listener which child is selected now. */
    public void V0() {
        if (selectedListener != null) {
            View view = findViewByPosition(C);
            long id = view == null ? RecyclerView.NO_ID : q.getChildItemId(view);
            selectedListener.onChildSelected(q, view, C, id);
        }
    }

    /** Sets the child's alignment point from its facet (centre when it has none). */
    public void m1(View view) {
        x_2 params = (x_2) view.getLayoutParams();
        float percent = params.l != null ? params.l.a : 50f;
        int size = r == 0 ? view.getWidth() : view.getHeight();
        params.alignOffset = Math.round(size * percent / 100f);
    }

    /** Width of view with its margins. */
    public static int Z0(View view) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return view.getMeasuredWidth() + params.leftMargin + params.rightMargin;
    }

    /** Height of view with its margins. */
    public static int Y0(View view) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return view.getMeasuredHeight() + params.topMargin + params.bottomMargin;
    }

    /** The attached view of the adapter position, or null. */
    public View s(int position) {
        return findViewByPosition(position);
    }

    /** Bounds of view with decorations and margins. */
    public void B(Rect bounds, View view) {
        getDecoratedBoundsWithMargins(view, bounds);
    }

    /** Removes the child at index and gives it back to the recycler. */
    public void F0(Views views, int index, View view) {
        removeAndRecycleViewAt(index, views.a);
    }

    /** Removes view and gives it back to the recycler. */
    public void z0(View view, Views views) {
        removeAndRecycleView(view, views.a);
    }

    /** Selects position / subPosition and brings it into view, smoothly or at once. */
    public void w1(int position, int subPosition, boolean smooth) {
        C = position;
        D = subPosition;
        if (smooth) {
            q.smoothScrollToPosition(position);
        } else {
            requestLayout();
        }
        V0();
    }

    /** A smooth move lays the grid out from the selected item at once: this manager does not scroll. */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        requestLayout();
    }

    /** Lays the grid out again. */
    public void E0() {
        requestLayout();
    }

    public boolean U() {
        return isSmoothScrolling();
    }

    public int x() {
        return getChildCount();
    }

    /** How far the grid moves to slide out of sight: its size plus the part already scrolled off. */
    public int f1() {
        if (r == 1) {
            int distance = -getHeight();
            if (getChildCount() > 0) {
                int top = getChildAt(0).getTop();
                if (top < 0) {
                    distance += top;
                }
            }
            return distance;
        }
        if (U.c) {
            int distance = getWidth();
            if (getChildCount() > 0) {
                int end = getChildAt(0).getRight();
                if (end > distance) {
                    distance = end;
                }
            }
            return distance;
        }
        int distance = -getWidth();
        if (getChildCount() > 0) {
            int start = getChildAt(0).getLeft();
            if (start < 0) {
                distance += start;
            }
        }
        return distance;
    }

    /** Start of row across the main axis. */
    public int c1(int row) {
        return row * (rowSize + rowSpacing);
    }

    /** Places view between start and end on the main axis, from secondaryStart across it. */
    public void k1(View view, int row, int start, int end, int secondaryStart) {
        if (r == 0) {
            layoutDecoratedWithMargins(view, start, secondaryStart, end, secondaryStart + Y0(view));
        } else {
            layoutDecoratedWithMargins(view, secondaryStart, start, secondaryStart + Z0(view), end);
        }
    }

    /** Keeps both window axes as large as the grid. */
    public void G1() {
        W.d.i = r == 0 ? getWidth() : getHeight();
        W.e.i = r == 0 ? getHeight() : getWidth();
    }

    /**
     * Moves the focus position by up to moves rows' steps over attached views that can take it;
     * returns the moves left.
     */
    public int q1(int moves, boolean preventScroll) {
        int position = C;
        while (moves != 0) {
            int next = moves > 0 ? position + S : position - S;
            View view = findViewByPosition(next);
            if (view == null || view.getVisibility() != View.VISIBLE || (R() && !view.hasFocusable())) {
                break;
            }
            position = next;
            moves += moves > 0 ? -1 : 1;
        }
        if (position != C) {
            C = position;
            D = 0;
        }
        return moves;
    }

    /** True once the last item is attached. */
    public boolean i1() {
        int count = t.b();
        return count == 0 || findViewByPosition(count - 1) != null;
    }

    /** True once the first item is attached. */
    public boolean h1() {
        return t.b() == 0 || findViewByPosition(0) != null;
    }

    /** Edges of a child along the main axis. */
    public final class Edges {
        private OrientationHelper helper() {
            return OrientationHelper.createOrientationHelper(b0_2.this, r);
        }

        /** End edge, decorations and margins included. */
        public int b(View view) {
            return helper().getDecoratedEnd(view);
        }

        /** Start edge, decorations and margins included. */
        public int e(View view) {
            return helper().getDecoratedStart(view);
        }
    }

    /** The layout pass: item count and whether it is the pre-layout (`g`). */
    public final class Counts {
        public boolean g;

        public int b() {
            return getItemCount();
        }
    }

    /** Item views, from the recycler of the running layout pass. */
    public static final class Views {
        public RecyclerView.Recycler a;

        public View d(int position) {
            return a.getViewForPosition(position);
        }
    }

    /** Flow direction: `c` when items run from the end. */
    public static final class Flow {
        public boolean c;
    }

    /** The window along the main (`d`) and the secondary (`e`) axis. */
    public static final class Axes {
        public final m2_2 d = new m2_2();
        public final m2_2 e = new m2_2();
    }

    /** Child indices. */
    public final class Children {
        /** Index of view among the attached children, -1 if it is not one. */
        public int j(View view) {
            for (int index = 0; index < getChildCount(); index++) {
                if (getChildAt(index) == view) {
                    return index;
                }
            }
            return -1;
        }
    }
}
