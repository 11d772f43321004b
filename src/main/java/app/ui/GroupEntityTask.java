package app.ui;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

/**
 * Main-thread step of the films screen (kind 0): the group shown on screen, found by name among
 * the panel's groups, becomes the selected row of the group panel.
 */
public final class GroupEntityTask implements Runnable {
    public final FilmsActivity activity;
    public final GroupEntity group;
    public final int kind;

    public GroupEntityTask(FilmsActivity activity, GroupEntity group, int kind) {
        this.activity = activity;
        this.group = group;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.groupAdapter2 == null) return;
        activity.groupAdapter2.setSelectedGroupById(group.getId());
        activity.scrollToSelectedPosition(group.getId());
    }
}
