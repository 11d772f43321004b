package ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;

/**
 * Posted scroll of the EPG assignment channel list, selected by kind. Kind 0: back to a saved
 * position. Kind 1: to a channel, whose row then takes the focus.
 */
public final class ScrollToPositionTask implements Runnable {
    public final EpgChannelAssignmentListFragment fragment;
    public final int position;
    public final int kind;

    public ScrollToPositionTask(EpgChannelAssignmentListFragment fragment, int position, int kind) {
        this.fragment = fragment;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void run() {
        RecyclerView list = fragment.channelList;
        if (list == null || !fragment.isAdded()) {
            return;
        }
        if (list.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            list.scrollToPosition(position);
        }
        if (kind == 1) {
            list.post(() -> {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    holder.itemView.requestFocus();
                }
            });
        }
    }
}
