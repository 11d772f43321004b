package app.ui;

/**
 * A reference to the screen component that owns a helper, handed to that helper in place of the
 * component itself. kind says which component it is: 0 the live player whose diagnostics report
 * closes, 12 the frame rate controller owning a frame rate estimator, 18 the global search section
 * row whose results adapter calls back into it.
 */
public final class ComponentAdapter {

    public final Object target;
    public final int kind;

    public ComponentAdapter(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /** The search section row these result callbacks belong to (kind 18), else null. */
    public GlobalSearchSectionViewHolder getSection() {
        switch (kind) {
            case 18:
                return (GlobalSearchSectionViewHolder) target;
            default:
                return null;
        }
    }

    /** The row view holder of these callbacks (the search section row, kind 18). */
    public GlobalSearchSectionViewHolder getViewHolder() {
        return getSection();
    }
}
