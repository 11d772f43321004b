package app.ui;

import com.albevo.wave_iptv.GroupListFragment;

import java.util.List;

/**
 * Kind 1: writes the group list's order, run inside one database transaction; each group gets
 * its current position as display order.
 */
public final class GroupOrderSaveTask implements Runnable {
    public final GroupListFragment fragment;
    public final List<?> groups;
    public final int kind;

    public GroupOrderSaveTask(GroupListFragment fragment, List<?> groups, int kind) {
        this.fragment = fragment;
        this.groups = groups;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
            default:
                for (Object o : groups) {
                    ChannelGroupItem item = (ChannelGroupItem) o;
                    fragment.groupDao.updateSortOrder(item.position, item.groupId);
                }
                break;
        }
    }
}
