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

    /** First click picks the row up for moving, a click on the moving row drops it and saves the order. */
    public void onItemClicked() {
        com.albevo.wave_iptv.ChannelVisibilityListFragment fragment = getVisibilityFragment();
        int position = getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        if (fragment.selectedPosition == -1) {
            if (!fragment.ensurePremium()) { fragment.showPremiumHelp(); return; }
            fragment.savedChannels = new java.util.ArrayList<>(fragment.channels);
            fragment.selectedPosition = position;
            adapter.setSelection(position);
        } else if (fragment.selectedPosition == position) {
            // The first commit's save: the order is written, then the row is put down (ChannelVisibilityTask2 7).
            fragment.executor.execute(new ChannelOrderSaveTask(fragment, true, new ChannelVisibilityTask2(fragment, 7), 0));
        }
    }

    public boolean onItemLongClicked() {
        onItemClicked();
        return true;
    }

    /** While the row is picked up, up/down move it and Back puts the list back as it was. */
    public boolean onItemKey(int keyCode, android.view.KeyEvent event) {
        com.albevo.wave_iptv.ChannelVisibilityListFragment fragment = getVisibilityFragment();
        int position = getBindingAdapterPosition();
        if (event.getAction() != android.view.KeyEvent.ACTION_DOWN || position == RecyclerView.NO_POSITION
                || fragment.selectedPosition != position) return false;
        switch (keyCode) {
            case android.view.KeyEvent.KEYCODE_DPAD_UP:
                fragment.moveChannel(position, position - 1);
                return true;
            case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
                fragment.moveChannel(position, position + 1);
                return true;
            case android.view.KeyEvent.KEYCODE_BACK:
                fragment.cancelChanges(true);
                return true;
            default:
                return false;
        }
    }

    /** The name marquees while the row has focus. */
    public void onItemFocusChanged(boolean hasFocus) {
        if (label != null) label.setSelected(hasFocus);
    }
}
