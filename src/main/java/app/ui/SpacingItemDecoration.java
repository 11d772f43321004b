/*
 * An item decoration that gives every item except the last a right offset of spacing pixels, so
 * gaps appear only between neighboring items and never after the final one.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// Espacement horizontal entre cartes
public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public SpacingItemDecoration(int i) {
        this.spacing = i;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        parent.getClass();
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getAbsoluteAdapterPosition();
        // -1 means the view has no adapter position, for example while it is being removed, and
        // such a view gets no offset.
        if (position == -1) return;
        int total = parent.getAdapter().getItemCount();
        // With 5 items, positions 0 to 3 get the right gap and position 4 gets none.
        if (position < total - 1) {
            rect.right = spacing;  // Seulement margin droite
        }
    }
}
