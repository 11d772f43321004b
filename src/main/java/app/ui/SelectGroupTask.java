package app.ui;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

/**
 * UI-thread step that opens the group the films screen starts on (kind 1, posted by
 * FilmsLoadTask3 once it picked the first visible VOD or series group). The group is highlighted
 * in the group list, remembered as the current category and opened the way a click on it is:
 * GroupActionTask mode 0 looks it up and applies the parental check before the content loads.
 * A null group (only other group types are visible) shows the "no group" placeholder. Kind 1 is
 * the only kind in use; any other kind is handled the same way.
 */
public final class SelectGroupTask implements Runnable {

    public final FilmsActivity activity;
    public final GroupEntity group;
    public final int kind;

    public SelectGroupTask(FilmsActivity activity, GroupEntity group, int kind) {
        this.activity = activity;
        this.group = group;
        this.kind = kind;
    }

    @Override
    public void run() {
        FilmsActivity a = activity;
        if (a.isFinishing() || a.isDestroyed()) {
            return;
        }
        if (group == null) {
            new FocusFallbackTask(a, 7).run();
            return;
        }
        long groupId = group.getId();
        String name = a.getGroupDisplayName(group);
        a.previousCategory = name;
        a.selectGroup(groupId);
        a.runInBackground(new GroupActionTask(a, groupId, name, 0));
    }
}
