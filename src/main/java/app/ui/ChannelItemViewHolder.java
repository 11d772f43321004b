package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A row of the player's group list (ChannelAdapter2) refreshed in place by SelectionRefreshRunnable. */
public final class ChannelItemViewHolder extends RecyclerView.ViewHolder {

    public ChannelItemViewHolder(View view) {
        super(view);
    }
}
