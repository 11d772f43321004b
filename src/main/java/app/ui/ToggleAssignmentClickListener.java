/*
 * Toggles the selected flag of one EPG assignment proposal when its row is clicked. It then
 * rebinds the row and asks the hosting fragment to refresh its summary and save state.
 */
package app.ui;

import android.view.View;

import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;

public final class ToggleAssignmentClickListener implements View.OnClickListener {
    public final SelectionState3 group;
    public final EpgAssignmentAdapter adapter;
    public final boolean enabled;
    public final ProposalViewHolder holder;

    public ToggleAssignmentClickListener(EpgAssignmentAdapter adapter, boolean enabled, SelectionState3 group,
                                         ProposalViewHolder holder) {
        this.adapter = adapter;
        this.enabled = enabled;
        this.group = group;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        EpgAssignmentAdapter adapter = this.adapter;
        // The enabled flag is fixed at construction, so a disabled row ignores every click.
        if (!this.enabled) {
            return;
        }
        EpgChannelAssignmentGroupAutoFragment host = (EpgChannelAssignmentGroupAutoFragment) adapter.source;
        // Clicks are ignored while the host is loading, so selections made then are not saved.
        if (host.loading) {
            return;
        }
        this.group.selected ^= true;
        // The position is read at click time, so the right row is rebound after earlier insertions
        // or removals.
        adapter.notifyItemChanged(this.holder.getBindingAdapterPosition());
        host.updateSummary();
        host.saveState();
    }
}
