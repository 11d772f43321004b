package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

/**
 * Holder of a channel row: the navigator's row (logo, name, timeshift icon, set by
 * ChannelNavigatorAdapter) and the channel visibility row of OptionsAdapter (name, hidden status,
 * selection indicator).
 */
public class ChannelViewHolder extends RecyclerView.ViewHolder {
    /** The visibility list adapter that made this holder, null for navigator rows. */
    public final OptionsAdapter adapter;
    public ImageView iconView;
    public TextView titleView;
    public ImageView logoView;
    public final TextView nameView;
    public final TextView statusView;
    public final View selectionIndicator;
    /** The text that marquees while the row has focus. */
    public final TextView label;

    public ChannelViewHolder(View itemView) {
        this(null, itemView);
    }

    public ChannelViewHolder(OptionsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.iconView = itemView.findViewById(R.id.channel_logo);
        this.nameView = itemView.findViewById(R.id.channel_name);
        this.titleView = nameView;
        this.statusView = itemView.findViewById(R.id.channel_status);
        this.selectionIndicator = itemView.findViewById(R.id.selection_indicator);
        this.label = nameView;
    }
}
