/*
 * Runnable that reports a changed selection at one position of a ChannelAdapter, meant to be
 * posted and run later. Every mode except 4 sends the same partial change notification carrying
 * the SELECTION_CHANGED payload. Mode 4 refreshes the bound holder directly instead.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

public final class SelectionNotifier implements Runnable
{
    public final int mode;
    public final ChannelAdapter adapter;
    public final int position;

    @Override
	public final void run() {
        switch (this.mode) {
            case 0:

            // The payload string travels with the change notification, so the adapter's bind can
            // tell a selection-only update from a full rebind.
            this.adapter.notifyItemChanged(this.position, "SELECTION_CHANGED");
            return;
            case 1:

            this.adapter.notifyItemChanged(this.position, "SELECTION_CHANGED");
            return;
            case 2:

            this.adapter.notifyItemChanged(this.position, "SELECTION_CHANGED");
            return;
            case 3:

            this.adapter.notifyItemChanged(this.position, "SELECTION_CHANGED");
            return;
            case 4:{
                // Mode 4 sends no notification. If recyclerView is null or the holder found for
                // position is not a PlayerChannelViewHolder, nothing changes.
                RecyclerView recycler = this.adapter.recyclerView;
                if(recycler != null) {
                    androidx.recyclerview.widget.RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
                    if(holder instanceof app.ui.PlayerChannelViewHolder) {
                        this.adapter.refreshSelection((app.ui.PlayerChannelViewHolder)holder);
                    }
                }

            }
            return;
            default:

            this.adapter.notifyItemChanged(this.position, "SELECTION_CHANGED");
            return;
        }
    }

    /**
     * Instantiates a new selection notifier.
     *
     * @param adapter the adapter to notify
     * @param position the adapter position
     * @param mode the mode
     */
    public SelectionNotifier(ChannelAdapter adapter, int position, int mode) {
        this.mode = mode;
		this.adapter = adapter;
        this.position = position;
    }
}
