package androidx.leanback.widget;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** Layout params of a grid child: its alignment facet `l`; `a` tells whether the item is being removed. */
public class x_2 extends RecyclerView.LayoutParams {
    public t0_2 l;
    /** Offset of the child's alignment point from its start edge, set by b0_2.m1. */
    public int alignOffset;
    public final Item a = new Item();

    public x_2(int width, int height) {
        super(width, height);
    }

    public x_2(ViewGroup.LayoutParams source) {
        super(source);
    }

    /** The item these params belong to. */
    public final class Item {
        public boolean isRemoved() {
            return isItemRemoved();
        }
    }
}
