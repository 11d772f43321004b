package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

/** Row of the player's programme list (ChannelAdapter): the title and the selected mark. */
public final class PlayerChannelViewHolder extends RecyclerView.ViewHolder {
    public final TextView label;

    public PlayerChannelViewHolder(View view) {
        super(view);
        label = view.findViewById(R.id.group_name);
    }

    /** The row is drawn as the list's selection. */
    public void setChannelSelected(boolean selected) {
        itemView.setActivated(selected);
    }
}
