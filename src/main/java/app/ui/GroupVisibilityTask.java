package app.ui;

import com.albevo.wave_iptv.GroupVisibilityListFragment;

/**
 * Step of the group visibility list, chosen by kind. Kind 7 runs once a new parental PIN has been
 * saved: its creator counts as unlocked, and the list is read again so it picks up the new PIN.
 */
public final class GroupVisibilityTask implements Runnable {
    public final GroupVisibilityListFragment fragment;
    public final int kind;

    public GroupVisibilityTask(GroupVisibilityListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            default: {
                // kind 7
                GroupVisibilityListFragment f = fragment;
                if (!f.isAdded()) return;
                f.parentalUnlocked = true;
                f.updateParentalButton();
                f.reloadGroups();
                break;
            }
        }
    }
}
