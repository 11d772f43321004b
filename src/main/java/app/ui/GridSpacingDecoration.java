package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item decoration for a grid with {@code spanCount} columns that spreads
 * {@code spacing} evenly between the columns.
 */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    public final int spanCount;
    public final int spacing;
    public final int edgeSpacing;

    /**
     * With this constructor, edgeSpacing always equals spacing.
     */
    public GridSpacingDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.edgeSpacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect rect, View itemView, RecyclerView parent, RecyclerView.State state) {
        parent.getClass();
        int itemPosition = ((RecyclerView.LayoutParams) itemView.getLayoutParams()).getAbsoluteAdapterPosition();
        // A position of -1 leaves the rect untouched. spanCount must not be zero because of the
        // modulo below.
        if (itemPosition == -1) return;

        int column = itemPosition % spanCount;
        // Split the spacing between neighbouring columns.
        rect.left = spacing - (column * spacing) / spanCount;
        rect.right = ((column + 1) * spacing) / spanCount;
        // Only the first row gets top spacing; every row gets bottom spacing.
        if (itemPosition < spanCount) rect.top = edgeSpacing;
        rect.bottom = edgeSpacing;
    }
}
