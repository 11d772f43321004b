package app.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Runs after a list's item change notifications. Kind 27: the resize-mode list keeps focus on its
 * newly selected row.
 */
public final class AdapterViewRunnable implements Runnable {
    public final Object adapter;
    public final RecyclerView list;
    public final int kind;

    public AdapterViewRunnable(Object adapter, RecyclerView list, int kind) {
        this.adapter = adapter;
        this.list = list;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 27:
            default: {
                int selected = ((PlayerTrackAdapter) this.adapter).selectedPosition;
                RecyclerView.ViewHolder holder = this.list.findViewHolderForAdapterPosition(selected);
                // A row not laid out yet is scrolled into view instead of focused.
                if (holder != null) {
                    holder.itemView.requestFocus();
                } else {
                    this.list.scrollToPosition(selected);
                }
                return;
            }
        }
    }
}
