package androidx.leanback.app;

import androidx.leanback.widget.BaseGridView;

/** The rows of a details screen: `b` is their grid, null before the rows are shown. */
public final class c_2 {
    public final BaseGridView b;

    private c_2(BaseGridView grid) {
        this.b = grid;
    }

    /** The rows of fragment, or null when it has no rows fragment yet. */
    public static c_2 of(DetailsSupportFragment fragment) {
        RowsSupportFragment rows = fragment.getRowsSupportFragment();
        return rows == null ? null : new c_2(rows.getVerticalGridView());
    }
}
