package app.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.List;

/**
 * Rows of a chooser dialog (dialog_quality_chooser), by kind: 0 the global search's search modes
 * (title, description, both; the current one is checked and a pick searches again), 2 the variants
 * of a live channel in the player (a pick switches to that channel through ClickHandler kind 15).
 */
public final class ChannelTvHolder extends RecyclerView.Adapter<ChannelTvRow> {
    /** Search modes of kind 0, in the order of the rows. */
    public static final String[] SEARCH_MODES = {"title", "description", "all"};

    public final Object owner;
    public final List<?> items;
    public final Dialog dialog;
    public final int kind;
    /** Adapter of the screen this holder belongs to, when a screen hands one over. */
    public Object adapter;

    public ChannelTvHolder(Object owner, List<?> items, Dialog dialog, int kind) {
        this.owner = owner;
        this.items = items;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public ChannelTvRow onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subtitle_dialog_option, parent, false);
        return new ChannelTvRow(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelTvRow row, int position) {
        Object item = items.get(position);
        boolean checked;
        if (kind == 0) {
            GlobalSearchActivity activity = (GlobalSearchActivity) owner;
            row.label.setText(String.valueOf(item));
            checked = position < SEARCH_MODES.length && SEARCH_MODES[position].equals(activity.sortField);
            row.itemView.setOnClickListener(new DispatchingClickListener(this, dialog, position, 4));
        } else {
            ChaineTVEntity channel = (ChaineTVEntity) item;
            row.label.setText(channel.getDisplayName());
            checked = false;
            row.itemView.setOnClickListener(new ClickHandler(this, dialog, channel, 15));
        }
        row.subtitle.setVisibility(View.GONE);
        row.check.setVisibility(checked ? View.VISIBLE : View.GONE);
    }
}
