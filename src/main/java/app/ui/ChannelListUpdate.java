package app.ui;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;

import java.util.List;

/**
 * Main-thread step of ChannelVisibilityTask. Kind 1: the rows loaded for the fragment's group
 * replace its list (no drag in progress afterwards), the custom-group flag is recorded and the
 * list and buttons are refreshed.
 */
public final class ChannelListUpdate implements Runnable {
    private final ChannelVisibilityListFragment fragment;
    private final boolean customGroup;
    private final List<? extends ChannelEntry> rows;
    private final int kind;

    public ChannelListUpdate(ChannelVisibilityListFragment fragment, boolean customGroup, List<? extends ChannelEntry> rows, int kind) {
        this.fragment = fragment;
        this.customGroup = customGroup;
        this.rows = rows;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
            default: {
                if (!fragment.isAdded()) return;
                fragment.isCustomGroupOrder = customGroup;
                fragment.selectedPosition = -1;
                fragment.savedChannels = null;
                fragment.channels.clear();
                fragment.channels.addAll(rows);
                if (fragment.adapter != null) {
                    fragment.adapter.notifyDataSetChanged();
                }
                fragment.updateToggleAllButton();
                fragment.updateButtonVisibility();
                fragment.updateSortButton();
                break;
            }
        }
    }
}
