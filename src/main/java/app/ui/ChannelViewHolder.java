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

    // ---- Channel visibility rows (OptionsAdapter mode 0, ChannelVisibilityListFragment) ----

    public androidx.appcompat.widget.SwitchCompat getVisibilitySwitch() {
        return itemView.findViewById(R.id.switch_channel_visibility);
    }

    public com.albevo.wave_iptv.ChannelVisibilityListFragment getVisibilityFragment() {
        return (com.albevo.wave_iptv.ChannelVisibilityListFragment) adapter.clickHandler;
    }

    /** The switch shows "visible", so its checked state is the channel's current hidden state inverted. */
    public void onVisibilityToggled(boolean isChecked) {
        int position = getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        getVisibilityFragment().toggleChannelVisibility(position, isChecked);
    }

    /** OK on a row (no row picked up: KeyEventHandler kind 4 leaves it to the click) shows or hides its channel. */
    public void onItemClicked() {
        getVisibilitySwitch().toggle();
    }

    public boolean onItemLongClicked() {
        onItemClicked();
        return true;
    }

    /** The row's remote keys: KeyEventHandler kind 4 (RIGHT picks the row up, UP/DOWN move it, OK drops it, LEFT/Back cancel). */
    public boolean onItemKey(int keyCode, android.view.KeyEvent event) {
        return new KeyEventHandler(this, 4).onKey(itemView, keyCode, event);
    }

    /** The name marquees while the row has focus. */
    public void onItemFocusChanged(boolean hasFocus) {
        if (label != null) label.setSelected(hasFocus);
    }
}
