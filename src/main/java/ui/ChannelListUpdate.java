package ui;

import com.albevo.wave_iptv.ChannelVisibilityManagementFragment;

import java.util.List;

/**
 * Kind 2: main-thread step after the channel groups of the management fragment's playlist were
 * read: the group tabs are rebuilt (a favourites tab first when the user has favourites) and the
 * tab shown before, or the first one, is opened (TaskRunnable kind 2).
 */
public final class ChannelListUpdate implements Runnable {
    public final ChannelVisibilityManagementFragment fragment;
    public final boolean hasFavorites;
    public final List<?> groups;
    public final int kind;

    public ChannelListUpdate(ChannelVisibilityManagementFragment fragment, boolean hasFavorites, List<?> groups, int kind) {
        this.fragment = fragment;
        this.hasFavorites = hasFavorites;
        this.groups = groups;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
            default: {
                if (!fragment.isAdded()) return;
                new app.ui.TaskRunnable(fragment, hasFavorites, groups, 2).run();
                break;
            }
        }
    }
}
