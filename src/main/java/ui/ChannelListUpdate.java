package ui;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment;
import com.apollogroup.tvplayer.R;

import java.util.List;

/**
 * Kind 2: main-thread step after the channels of the management fragment's group were read: the
 * help line says whether the group has channels (reordering is offered when it holds favourites)
 * and the group tabs are redrawn.
 */
public final class ChannelListUpdate implements Runnable {
    public final ChannelVisibilityManagementFragment fragment;
    public final boolean hasFavorites;
    public final List<ChaineTVEntity> channels;
    public final int kind;

    public ChannelListUpdate(ChannelVisibilityManagementFragment fragment, boolean hasFavorites, List<ChaineTVEntity> channels, int kind) {
        this.fragment = fragment;
        this.hasFavorites = hasFavorites;
        this.channels = channels;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
            default: {
                if (!fragment.isAdded()) return;
                if (channels == null || channels.isEmpty()) {
                    fragment.setHelpText(R.string.help_channel_visibility_no_group);
                } else if (hasFavorites) {
                    fragment.setHelpText(R.string.help_channel_visibility_reorder);
                } else {
                    fragment.setHelpText(R.string.help_channel_visibility_default);
                }
                if (fragment.tabsAdapter != null) fragment.tabsAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
