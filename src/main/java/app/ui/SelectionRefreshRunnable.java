/*
 * Posted to refresh one row of ChannelAdapter2 from a later message. Modes 0 to 4 all do the same
 * thing: notifyItemChanged with the payload "SELECTION_CHANGED", which the adapter's
 * onBindViewHolder receives in its payload list. Any other mode skips notifying and instead
 * updates the holder attached at that position directly; when no holder of the expected type is
 * attached there, nothing happens.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Runnable posted to refresh a row of ChannelAdapter2. The integer tag selects
 * which branch runs.
 */
public final class SelectionRefreshRunnable implements Runnable {

    public final int mode;
    public final ChannelAdapter2 adapter;
    public final int position;

    public SelectionRefreshRunnable(ChannelAdapter2 adapter, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                adapter.notifyItemChanged(position, "SELECTION_CHANGED");
                break;
            }
            case 1: {
                adapter.notifyItemChanged(position, "SELECTION_CHANGED");
                break;
            }
            case 2: {
                adapter.notifyItemChanged(position, "SELECTION_CHANGED");
                break;
            }
            case 3: {
                adapter.notifyItemChanged(position, "SELECTION_CHANGED");
                break;
            }
            case 4: {
                adapter.notifyItemChanged(position, "SELECTION_CHANGED");
                break;
            }
            default: {
                // Met à jour directement le holder attaché à cette position
                RecyclerView.ViewHolder holder = adapter.recyclerView.findViewHolderForAdapterPosition(position);
                if (holder instanceof ChannelItemViewHolder) {
                    adapter.updateHolderSelection((ChannelItemViewHolder) holder);
                }
                break;
            }
        }
    }
}
