package app.ui;

import com.albevo.wave_iptv.FavoriteChannelsFragment;

import java.util.Collections;

/**
 * The EPG and favourites lists' adapter (see {@link EpgAssignmentAdapter} for its kinds), with the
 * reordering of the favourites list (kind 3).
 */
public class MultiViewAdapter extends EpgAssignmentAdapter {
    public MultiViewAdapter(Object owner, int viewType) {
        super(owner, viewType);
    }

    /** Favourite channels of a group, in their order (kind 3). */
    public MultiViewAdapter(FavoriteChannelsFragment fragment) {
        super(fragment, 3);
    }

    public Object getOwner() {
        return source;
    }

    /** Moves a favourite channel one place; the moved row stays the selected one. */
    public static void moveItem(EpgAssignmentAdapter adapter, int from, int to) {
        FavoriteChannelsFragment fragment = (FavoriteChannelsFragment) adapter.source;
        if (from < 0 || to < 0 || from >= fragment.channels.size() || to >= fragment.channels.size()) {
            return;
        }
        Collections.swap(fragment.channels, from, to);
        fragment.selectedIndex = to;
        adapter.notifyItemMoved(from, to);
        // Positions are shown in the rows, so both shifted rows are bound again.
        adapter.notifyItemRangeChanged(Math.min(from, to), Math.abs(to - from) + 1);
    }

    /** Selects the favourite at position for moving, or ends the selection when it is the one selected. */
    public static void toggleSelection(EpgAssignmentAdapter adapter, int position) {
        FavoriteChannelsFragment fragment = (FavoriteChannelsFragment) adapter.source;
        int previous = fragment.selectedIndex;
        fragment.selectedIndex = previous == position ? -1 : position;
        if (previous >= 0) {
            adapter.notifyItemChanged(previous);
        }
        if (fragment.selectedIndex >= 0) {
            adapter.notifyItemChanged(fragment.selectedIndex);
        }
    }
}
