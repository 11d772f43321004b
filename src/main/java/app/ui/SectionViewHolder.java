package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

/**
 * Holds the views of one section row, looked up once when the holder is built. findViewById
 * returns null when the layout lacks an id, so any of these fields can be null.
 */
public final class SectionViewHolder extends RecyclerView.ViewHolder {

    public final OptionsAdapter adapter;
    public final TextView nameText;
    public final View reorderImage;
    public final View selectionView;
    public final TextView statusText;
    public final SwitchCompat visibilitySwitch;

    public SectionViewHolder(OptionsAdapter optionsAdapter, View view) {
        super(view);
        this.adapter = optionsAdapter;
        this.selectionView = view.findViewById(R.id.viewSelection);
        this.nameText = (TextView) view.findViewById(R.id.textSectionName);
        this.statusText = (TextView) view.findViewById(R.id.textSectionStatus);
        this.visibilitySwitch = (SwitchCompat) view.findViewById(R.id.switchSectionVisibility);
        this.reorderImage = view.findViewById(R.id.imageReorder);
    }

    // ---- Row actions (OptionsAdapter mode 3, StaticMenuPreferencesFragment) ----

    public com.albevo.wave_iptv.StaticMenuPreferencesFragment getMenuFragment() {
        return (com.albevo.wave_iptv.StaticMenuPreferencesFragment) adapter.clickHandler;
    }

    public void onVisibilityToggled(boolean isChecked) {
        int position = getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        getMenuFragment().setItemChecked(position, isChecked);
    }

    /** Starts moving the section, or saves the order when it is the one moving. */
    public void onItemClicked() {
        int position = getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        getMenuFragment().beginMove(position);
    }

    /** While the section moves, up/down step it and Back cancels the move. */
    public boolean onItemKey(int keyCode, android.view.KeyEvent event) {
        com.albevo.wave_iptv.StaticMenuPreferencesFragment fragment = getMenuFragment();
        int position = getBindingAdapterPosition();
        if (event.getAction() != android.view.KeyEvent.ACTION_DOWN || position == RecyclerView.NO_POSITION
                || fragment.movingIndex != position) return false;
        switch (keyCode) {
            case android.view.KeyEvent.KEYCODE_DPAD_UP:
                fragment.moveSection(position, -1);
                return true;
            case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
                fragment.moveSection(position, 1);
                return true;
            case android.view.KeyEvent.KEYCODE_BACK:
                fragment.finishMove(true);
                return true;
            default:
                return false;
        }
    }

    /** The name marquees while the row has focus. */
    public void onItemFocusChanged(boolean hasFocus) {
        if (nameText != null) nameText.setSelected(hasFocus);
    }
}
