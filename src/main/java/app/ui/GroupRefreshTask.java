package app.ui;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Posted shortly after a group's options dialog closed on the films screen (kind 2): the groups
 * of the current type are read again, so a rename, lock or visibility change shows, and the
 * group the dialog was about stays the selected one. Kind 2 is the only kind in use; any other
 * kind is handled the same way.
 */
public final class GroupRefreshTask implements Runnable {

    public final FilmsActivity activity;
    public final long groupId;
    public final int kind;

    public GroupRefreshTask(FilmsActivity activity, long groupId, int kind) {
        this.activity = activity;
        this.groupId = groupId;
        this.kind = kind;
    }

    @Override
    public void run() {
        FilmsActivity a = activity;
        if (a.isFinishing() || a.isDestroyed()) {
            return;
        }
        a.reloadGroups(() -> a.selectGroup(groupId));
    }
}
