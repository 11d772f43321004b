/*
 * Holds the views of one section row and forwards row actions to the StaticMenuPreferencesFragment
 * behind the adapter's click handler. The views are found once in the constructor. Each action
 * reads the holder's current binding position, so it targets the row as it is now, not as it was
 * first bound.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.apollogroup.tvplayer.R;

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
        // findViewById returns null when the layout lacks an id; of these fields, only nameText is
        // null-checked below.
        this.selectionView = view.findViewById(R.id.viewSelection);
        this.nameText = (TextView) view.findViewById(R.id.textSectionName);
        this.statusText = (TextView) view.findViewById(R.id.textSectionStatus);
        this.visibilitySwitch = (SwitchCompat) view.findViewById(R.id.switchSectionVisibility);
        this.reorderImage = view.findViewById(R.id.imageReorder);
    }

    // ---- Row actions (OptionsAdapter mode 3, StaticMenuPreferencesFragment) ----

    public com.albevo.wave_iptv.StaticMenuPreferencesFragment getMenuFragment() {
        // The cast throws ClassCastException when the adapter's clickHandler is not a
        // StaticMenuPreferencesFragment.
        return (com.albevo.wave_iptv.StaticMenuPreferencesFragment) adapter.clickHandler;
    }

    public void onVisibilityToggled(boolean isChecked) {
        int position = getBindingAdapterPosition();
        // NO_POSITION means the row has been removed or is awaiting layout, so the event is
        // dropped instead of reaching the fragment with -1.
        if (position == RecyclerView.NO_POSITION) return;
        getMenuFragment().setItemChecked(position, isChecked);
    }

    /** Starts moving the section, or saves the order when it is the one moving. */
    public void onItemClicked() {
        int position = getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        getMenuFragment().beginMove(position);
    }

    /** The row's remote keys: KeyEventHandler kind 19 (OK moves, RIGHT shows/hides, LEFT/Back cancel a move). */
    public boolean onItemKey(int keyCode, android.view.KeyEvent event) {
        // A new handler is created for each key event, so it holds no state between presses.
        return new KeyEventHandler(this, 19).onKey(itemView, keyCode, event);
    }

    /** The name marquees while the row has focus. */
    public void onItemFocusChanged(boolean hasFocus) {
        if (nameText != null) nameText.setSelected(hasFocus);
    }
}
