/*
 * Refreshes a single row of a ChannelNavigatorAdapter. Kind 0 rebinds the visible holder directly,
 * and every other kind issues a payload change notification.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

public final class NotifySelectionRunnable implements Runnable
{
    public final int position;
    public final ChannelNavigatorAdapter owner;
    public final int kind;

    public NotifySelectionRunnable(ChannelNavigatorAdapter owner, int position, int kind)
    {
        this.kind = kind;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void run()
    {
        switch (kind)
        {
            // Kinds 1 to 5 and any other value behave the same. The "SELECTION_CHANGED" payload
            // lets the adapter do a partial rebind instead of a full one.
            default:
                owner.notifyItemChanged(position, "SELECTION_CHANGED");
                return;
            case 1:
                owner.notifyItemChanged(position, "SELECTION_CHANGED");
                return;
            case 5:
                owner.notifyItemChanged(position, "SELECTION_CHANGED");
                return;
            case 4:
                owner.notifyItemChanged(position, "SELECTION_CHANGED");
                return;
            case 3:
                owner.notifyItemChanged(position, "SELECTION_CHANGED");
                return;
            case 2:
                owner.notifyItemChanged(position, "SELECTION_CHANGED");
                return;
            case 0:
                // This returns null when the row is not currently laid out. In that case nothing
                // is refreshed, and the row binds normally when it scrolls in.
                RecyclerView.ViewHolder holder = owner.recyclerView.findViewHolderForAdapterPosition(position);
                if (holder instanceof ChannelViewHolder)
                {
                    owner.refreshHolder((ChannelViewHolder) holder);
                }
                return;
        }
    }
}
