package app.ui;

import com.albevo.wave_iptv.GroupManagementFragment;

/**
 * Deferred step of the group management screen. Kind 1: the premium state changed; the tabs are
 * redrawn and the help text follows the child list's move mode.
 */
public final class GroupManagementTask implements Runnable {
    public final GroupManagementFragment fragment;
    public final int kind;

    public GroupManagementTask(GroupManagementFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
            default: {
                if (!fragment.isAdded() || fragment.getView() == null) {
                    return;
                }
                if (fragment.tabsAdapter != null) {
                    fragment.tabsAdapter.notifyDataSetChanged();
                }
                fragment.updateHelpText(fragment.groupListFragment != null && fragment.groupListFragment.isReordering);
                break;
            }
        }
    }
}
