package app.ui;

import androidx.recyclerview.widget.RecyclerView;

/** Adapter of one global-search section's items; section links back to the section's row. */
public final class SearchItemAdapter {
    public final Section section;

    public SearchItemAdapter(Section section) {
        this.section = section;
    }

    /** The section row (a GlobalSearchSectionViewHolder) the items are shown in. */
    public static final class Section {
        public final RecyclerView.ViewHolder viewHolder;

        public Section(RecyclerView.ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }
    }
}
